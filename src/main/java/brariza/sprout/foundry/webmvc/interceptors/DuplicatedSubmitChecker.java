package brariza.sprout.foundry.webmvc.interceptors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * Description : 중복 서밋 체크 대상 controller method 를 표시하는 annotation.
 * 서버에서 만들어서 보낸 synchronized token 이 클라이언트에서 그대로 되돌아올때만 파라미터 처리 핸들링을 허용한다.
 * 서버에서 만들어서 보낸 synchronized token 은 session 의 token 리스트에서 하나만 제거되어야 한다.
 * </pre>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DuplicatedSubmitChecker {

}
