package brariza.sprout.foundry.resourcebundle.code;

/**
 * <pre>
 * 설명       : 코드 계층 구조 클래스
 * 특이사항   : 
 * </pre>
 */
public interface HierarchicalCodeSource extends CodeSource {

    /**
     * 계층구조의 부모노드를 설정한다.
     * @param parentCodeSource 부모 코드소스
     */
    public void setParentCodeSource(CodeSource parentCodeSource);

    /**
     * <p>계층구조의 부모노드를 리턴한다.
     * @return 부모 코드소스
     */
    public CodeSource getParentCodeSource();

}
