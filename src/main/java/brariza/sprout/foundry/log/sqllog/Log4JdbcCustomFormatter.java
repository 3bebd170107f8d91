/*
 * Pretty-prints SQL captured by log4jdbc with OpenJPA's SQLFormatter and logs it to the SQL-only
 * logger, optionally prefixed with the frame that called SqlSessionTemplate. Setters hold
 * multiLine, lineLength and newline, and afterPropertiesSet copies them into the shared formatter,
 * so setter changes after that call have no effect. sqlOccured returns the formatted text.
 */
package brariza.sprout.foundry.log.sqllog;

import net.sf.log4jdbc.Spy;
import org.apache.openjpa.lib.jdbc.SQLFormatter;

import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class Log4JdbcCustomFormatter extends net.sf.log4jdbc.tools.Log4JdbcCustomFormatter implements InitializingBean{
	
	private Logger logger = LoggerFactory.getLogger(Log4JdbcCustomFormatter.class);
	private boolean multiLine = true;
	private int lineLength = 120;
	private String newline = "\n";
	private SQLFormatter formatter = new SQLFormatter();
	private boolean loggingCallMethod = false;

	@Override
	public String sqlOccured(Spy spy, String methodCall, String rawSql) {
		String prettyPrintSql = (String) formatter.prettyPrint(rawSql);
		if(this.loggingCallMethod){
			try {
				// prefix the SQL with the caller frame just above SqlSessionTemplate
				StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				// Index 0 is getStackTrace itself and higher indexes are callers, so the first
				// match is the innermost SqlSessionTemplate frame.
				for(int i=0; i < stackTrace.length; i++){
					if(stackTrace[i].getClassName().equals(SqlSessionTemplate.class.getName())){
						// The frame at i + 1 is the code that called SqlSessionTemplate; if the
						// match is the last frame, no prefix is added.
						if(stackTrace.length > i + 1) prettyPrintSql = "/* " + stackTrace[i + 1] + " */\n" + prettyPrintSql; 
						break;
					}
				}
				
			} catch (Exception e) {
				logger.debug("StackTrace : ", e);
				// The unprefixed SQL is still logged and returned.
				logger.warn("Log4JdbcCustomFormatter exception occured : {}", e.getMessage());
			}
		}
		// Uses the formatter's newline, which equals the configured newline once
		// afterPropertiesSet has run.
		getSqlOnlyLogger().info(formatter.getNewline() + super.getSqlPrefix() + formatter.getNewline() + prettyPrintSql);
		return prettyPrintSql;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		formatter.setMultiLine(this.multiLine);
		formatter.setLineLength(this.lineLength);
		formatter.setNewline(this.newline);
	}
	
	public boolean isMultiLine() {
		return multiLine;
	}
	
	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}

	public int getLineLength() {
		return lineLength;
	}
	
	public void setLineLength(int lineLength) {
		this.lineLength = lineLength;
	}
	
	public String getNewline() {
		return newline;
	}
	
	public void setNewline(String newline) {
		this.newline = newline;
	}
	
	public void setLoggingCallMethod(boolean loggingCallMethod) {
        this.loggingCallMethod = loggingCallMethod;
    }
}
