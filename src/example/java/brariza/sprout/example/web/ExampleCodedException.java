/*
 * A runtime exception that exposes a message id and parameters through IExceptionCoded. The id is
 * also passed to the superclass as the plain exception message, and the cause is kept so the chain
 * can be walked.
 */
package brariza.sprout.example.web;

import brariza.sprout.foundry.log.errorlog.old.IExceptionCoded;

/**
 * 메시지 코드를 가진 예제 예외. BcmExceptionDbLogTracer 는 중첩된 이 예외의 메시지를 메시지소스에서 찾는다.
 */
public class ExampleCodedException extends RuntimeException implements IExceptionCoded {

	private static final long serialVersionUID = 1L;

	private final String messageId;
	private final String[] messageParams;

	public ExampleCodedException(String messageId, String[] messageParams, Throwable cause) {
		super(messageId, cause);
		this.messageId = messageId;
		// The array is stored as given and returned by getMessageParams without a copy, so callers
		// share it.
		this.messageParams = messageParams;
	}

	@Override
	public String getMessageId() {
		return messageId;
	}

	@Override
	public String[] getMessageParams() {
		return messageParams;
	}
}
