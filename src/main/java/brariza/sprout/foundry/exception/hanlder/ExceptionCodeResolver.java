package brariza.sprout.foundry.exception.hanlder;

/**
 * Provides to resolve exception code from exception object.
 */
public interface ExceptionCodeResolver {
	/**
	 * Resolves exception code (starting with E) from throwable object.
	 * @param throwable the throwable object.
	 * @return the exception code.
	 */
	public String resolveException(Throwable throwable);
}
