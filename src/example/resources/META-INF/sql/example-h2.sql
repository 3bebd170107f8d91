-- The example's H2 setup (H2 in Oracle mode stands in for the Oracle database).
DROP ALL OBJECTS;

-- Stand-in for Oracle's built-in TO_NUMBER, which H2 lacks
-- (used by BcmExceptionDbLogTracer's insert and the security metadata query).
CREATE ALIAS TO_NUMBER FOR "org.apache.commons.lang3.math.NumberUtils.createBigDecimal";
