package brariza.sprout.foundry.resourcebundle.code;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

import brariza.sprout.foundry.reload.ReloadListener;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

/**
 * <pre>
 * 설명       : 코드 테이블에서 코드를 로딩할 수 있도록 구현한 클래스
 * 특이사항   :   
 * </pre>
 * @see AbstractCodeResourceBundle, ReloadListener
 */
public class DBReloadableResourceBundleCodeSource extends AbstractCodeResourceBundle implements ReloadListener {

    private DataSource dataSource;

    private JdbcTemplate jdbcTemplate;

    private boolean fallbackToSystemLocale = true;

    /** 캐쉬 타임아웃 */
    private long cacheMillis = -1;

    /** 우선순위 */
    private int order = Integer.MAX_VALUE;

    /** 메시지소스명 */
    private String name = null;
    
    private String group = null;

    /*
     * 메시지소스들의 테이블명 캐쉬(테이블명 = basename + locale.toString)
     */
    private final Map<String, Map<Locale, List<String>>> cachedTablenames = new HashMap<String, Map<Locale, List<String>>>();

    /*
     * 테이블명 별 캐싱되는 코드속성
     */
    private final Map<String, CodesHolder> cachedProperties = new HashMap<String, CodesHolder>();

    /*
     * Locale에 맞는 merge된 코드속성 정보
     */
    private final Map<Locale, CodesHolder> cachedMergedCodes = new HashMap<Locale, CodesHolder>();

    /**
     * A single fixed basename. Table names built from it are only cache keys and locale carriers,
     * and the query always reads the same table.
     */
    private final String[] basenames = {"DB"};

    /**
     * Rows are read only where USE_FLAG is 'Y', in DISPLAY_INDEX order. That order is kept in
     * every cached group list.
     */
    private String queryCode = "   SELECT NC.CATEGORY \t\t\tAS category                    \t"
            + "         ,NC.GROUP_ID \t        AS groupId\t\t\t\t\t\t"
            + "         ,NC.CODE_ID\t\t\tAS codeId\t\t\t\t\t\t"
            + "         ,NC.CODE_NAME \t\tAS codeName\t\t\t\t\t\t"
            + "         ,NC.DISPLAY_INDEX\t\tAS displayIndex\t\t\t\t\t"
            + "         ,NC.ATTRIBUTE_01\t\tAS attribute01\t\t\t\t\t"
            + "         ,NC.ATTRIBUTE_02\t\tAS attribute02\t\t\t\t\t"
            + "         ,NC.ATTRIBUTE_03\t\tAS attribute03\t\t\t\t\t"
            + "         ,NC.ATTRIBUTE_04\t\tAS attribute04\t\t\t\t\t"
            + "         ,NC.ATTRIBUTE_05\t\tAS attribute05\t\t\t\t\t"
            + "         ,NC.ATTRIBUTE_06\t\tAS attribute06\t\t\t\t\t"
            + "         ,NC.ATTRIBUTE_07\t\tAS attribute07\t\t\t\t\t"
            + "         ,NC.ATTRIBUTE_08\t\tAS attribute08\t\t\t\t\t"
            + "         ,NC.ATTRIBUTE_09\t\tAS attribute09\t\t\t\t\t"
            + "         ,NC.ATTRIBUTE_10\t\tAS attribute10\t\t\t\t\t"
            + "   FROM  NSF_CODE\tNC\t\t\t\t\t\t\t\t\t\t\t"
            + "   WHERE NC.USE_FLAG\t\t\t\t= 'Y'\t\t\t\t\t\t\t"
            + "   AND   NC.LOCALE_ID\t\t\t= ?\t\t\t\t\t\t\t\t"
            + "   ORDER BY DISPLAY_INDEX\t\t\t\t\t\t\t\t";

    /**
     * 요청한 로케일로 코드를 찾지 못하는 경우, 시스템 디폴트 로케일을 이용할 것인지 여부를 설정한다.
     * @param fallbackToSystemLocale true일 경우 시스템 디폴트 로케일을 이용한다. (default: true)
     */
    public void setFallbackToSystemLocale(boolean fallbackToSystemLocale) {
        this.fallbackToSystemLocale = fallbackToSystemLocale;
    }

    /**
     * 로딩할 쿼리
     */
    public String getQueryCode() {
        return queryCode;
    }

    /**
     * @param queryCode 로딩할 쿼리 설정
     */
    public void setQueryCode(String queryCode) {
        this.queryCode = queryCode;
    }

    /**
     * 캐쉬수명을 설정한다. 0으로 설정되면 모든 설정을 다시 읽는다. -1은 무한캐쉬보관이다. 디폴트는 -1이다.
     * @param cacheSeconds 캐쉬수명
     */
    public void setCacheSeconds(int cacheSeconds) {
        // The product is computed in int, so values above 2147483 seconds do not give the intended
        // milliseconds. Negative values disable expiry.
        this.cacheMillis = (cacheSeconds * 1000);
    }
 
    /**
     * @see brariza.sprout.foundry.resourcebundle.code.AbstractCodeResourceBundle#resolveCode(java.lang.String, java.util.Locale)
     */
    @Override
    protected List<CodeVO> resolveCode(String code, Locale locale) {
        // With no cache expiry, lookups go through one merged holder per locale, taken from the
        // most specific candidate table that has any rows. A group missing from that table yields
        // null here even when a less specific table has it; the per-table branch below moves on to
        // the next candidate instead.
        if (this.cacheMillis < 0) {
            // Fast path: no freshness checks and no reloading.
            CodesHolder codesHolder = getMergedCodes(locale);
            List<CodeVO> codeList = codesHolder.getGroupCodeMap(code, locale);
            if (codeList != null) {
                return codeList;
            }
        }
        else {
            // Fresh lookup for the given key...
            for (int i = 0; i < this.basenames.length; i++) {
                // Candidates are tried most specific first, and each table is reloaded once older
                // than cacheMillis. The first table with a non-empty group wins.
                List<String> tablenames = calculateAllTablenames(this.basenames[i], locale);
                for (int j = 0; j < tablenames.size(); j++) {
                    String tablename = tablenames.get(j);
                    CodesHolder codesHolder = getCodeHolder(tablename, locale);
                    List<CodeVO> codeList = codesHolder.getGroupCodeMap(code, locale);
                    if (codeList != null && !codeList.isEmpty()) {
                        return codeList;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @see brariza.sprout.foundry.resourcebundle.code.AbstractCodeResourceBundle#resolveCode(java.lang.String, java.lang.String, java.util.Locale)
     */
    @Override
    protected CodeVO resolveCode(String categoryGroupId, String codeId, Locale locale) {
        // codeId must not be null, since equals is called on it for every row of the group.
        if (this.cacheMillis < 0) {
            // Fast path: no freshness checks and no reloading.
            CodesHolder codesHolder = getMergedCodes(locale);
            List<CodeVO> codeList = codesHolder.getGroupCodeMap(categoryGroupId, locale);
            if (codeList != null) {
                for (CodeVO codeVo : codeList) {
                    if (codeId.equals(codeVo.getCodeId())) {
                        return codeVo;
                    }
                }
            }
        }
        else {
            // Fresh lookup for the given key...
            for (int i = 0; i < this.basenames.length; i++) {
                List<String> tablenames = calculateAllTablenames(this.basenames[i], locale);
                for (int j = 0; j < tablenames.size(); j++) {
                    String tablename = tablenames.get(j);
                    CodesHolder codesHolder = getCodeHolder(tablename, locale);
                    List<CodeVO> codeList = codesHolder.getGroupCodeMap(categoryGroupId, locale);
                    if (codeList != null) {
                        for (CodeVO codeVo : codeList) {
                            if (codeId.equals(codeVo.getCodeId())) {
                                return codeVo;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 로케일에 해당하는 모든 테이블의 코드를 하나로 합친 CodesHolder를 리턴한다. (로케일별로 캐쉬된다.)
     */
    protected CodesHolder getMergedCodes(Locale locale) {
        // Lock order is cachedMergedCodes, then cachedTablenames or cachedProperties, then a
        // holder's cachedCodeFormats. Any new nested locking should follow that order.
        synchronized (this.cachedMergedCodes) {
            CodesHolder mergedHolder = this.cachedMergedCodes.get(locale);
            if (mergedHolder != null) {
                return mergedHolder;
            }
            List<CodeVO> codeList = new ArrayList<CodeVO>();
            // The merged holder has timestamps of -1 and stays cached until clearCache, whatever
            // cacheMillis is.
            mergedHolder = new CodesHolder(codeList, -1);
            // Walking from the least to the most specific candidate means each non-empty table
            // replaces the list. The last replacement, the most specific non-empty table, is what
            // remains.
            for (int i = this.basenames.length - 1; i >= 0; i--) {
                List<String> tablenames = calculateAllTablenames(this.basenames[i], locale);
                for (int j = tablenames.size() - 1; j >= 0; j--) {
                    String tablename = tablenames.get(j);
                    CodesHolder codesHolder = getCodeHolder(tablename, locale);
                    // 후보 테이블마다 같은 코드가 자기 로케일로 있으므로, 코드가 있는 가장 앞(구체적인) 후보의 코드만 남긴다.
                    if (codesHolder.getCodeList() != null && !codesHolder.getCodeList().isEmpty()) {
                        codeList.clear();
                        codeList.addAll(codesHolder.getCodeList());
                    }
                }
            }
            this.cachedMergedCodes.put(locale, mergedHolder);
            return mergedHolder;
        }
    }

    /**
     * 모든 테이블(메시지별 테이블)의 후보들을 생성한다. 기본적으로, locale에서 상속될 메시지파일의 테이블명을 생성한다. Subclass
     * can override this to provide custom filename candidates for specific
     * locales.
     * @param basename the basename of the table
     * @param locale the locale
     * @return List of table candidates
     */
    protected List<String> calculateAllTablenames(String basename, Locale locale) {
        // The returned list is the cached instance shared by every caller, so it must not be
        // modified. clearCache does not empty this cache.
        synchronized (this.cachedTablenames) {
            Map<Locale, List<String>> localeMap = this.cachedTablenames.get(basename);
            if (localeMap != null) {
                List<String> tablenames = localeMap.get(locale);
                if (tablenames != null) {
                    return tablenames;
                }
            }
            // Holds up to 3 entries for the locale, 3 for the default locale and the basename. For
            // ko_KR with default en_US: [DB_ko_KR, DB_ko, DB_en_US, DB_en, DB].
            List<String> tablenames = new ArrayList<String>(7);
            tablenames.addAll(calculateTablenamesForLocale(basename, locale));
            // When the locale equals the default, its candidates are already present, so this is
            // skipped.
            if (this.fallbackToSystemLocale && !locale.equals(Locale.getDefault())) {
                List<String> fallbackTablenames = calculateTablenamesForLocale(basename, Locale.getDefault());
                for (Iterator<String> it = fallbackTablenames.iterator(); it.hasNext();) {
                    String fallbackTablename = it.next();
                    if (!tablenames.contains(fallbackTablename)) {
                        // Entry for fallback locale that isn't already in
                        // tablenames list.
                        tablenames.add(fallbackTablename);
                    }
                }
            }
            // The bare basename always comes last. It loads the rows whose LOCALE_ID is the empty
            // string.
            tablenames.add(basename);
            if (localeMap != null) {
                localeMap.put(locale, tablenames);
            }
            else {
                localeMap = new HashMap<Locale, List<String>>();
                localeMap.put(locale, tablenames);
                this.cachedTablenames.put(basename, localeMap);
            }
            return tablenames;
        }
    }

    /**
     * 해당 로케일에 해당되는 table후보를 계산한다. It is sufficient to
     * implement this template method; the resolution algorithm will be
     * shared.<p>
     * 기본적으로, language, country, variant 문자열을 사용해서
     * java.util.ResourceBundle과 같은 알고리즘을 사용한다.
     * 자세한 내용은 ResourceBundle의 javadoc 참조.
     * @param basename the basename of the table
     * @param locale the locale
     * @return the List of table candidates
     */
    protected List<String> calculateTablenamesForLocale(String basename, Locale locale) {
        List<String> result = new ArrayList<String>(1);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();
        StringBuffer temp = new StringBuffer(basename);
        if (language.length() > 0) {
            temp.append('_').append(language);
            // Inserting at index 0 puts longer names first. For ko_KR: [DB_ko_KR, DB_ko]. A locale
            // with no language, country or variant gives an empty list.
            result.add(0, temp.toString());
        }
        if (country.length() > 0) {
            temp.append('_').append(country);
            result.add(0, temp.toString());
        }
        if (variant.length() > 0) {
            temp.append('_').append(variant);
            result.add(0, temp.toString());
        }
        return result;
    }

    /**
     * 테이블의 CodeHolder를 리턴한다.
     * @param tablename the table name (not including locale)
     * @param locale the locale associated with the table
     * @return the current CodesHolder for the table
     * @see #refreshCodes
     */
    protected CodesHolder getCodeHolder(String tablename, Locale locale) {
        if (logger.isDebugEnabled()) {
            logger.debug("get codeList [" + tablename + ":" + locale + "]");
        }
        synchronized (this.cachedProperties) {
            CodesHolder codesHolder = this.cachedProperties.get(tablename);
            // Entries with a negative refresh timestamp never expire. Otherwise an entry is fresh
            // while it is younger than cacheMillis, so with 0 every call reloads.
            if (codesHolder != null
                  && (codesHolder.getRefreshTimestamp() < 0 ||
                		codesHolder.getRefreshTimestamp() > System.currentTimeMillis() - this.cacheMillis)) {
                // up to date
                return codesHolder;
            }
            // Reloading runs under the cachedProperties lock, so concurrent misses wait on one
            // query at a time.
            return refreshCodes(tablename, codesHolder, locale);
        }
    }

    /**
     * 새로운 CodesHolder를 생성한다. DB에서 코드를 다시 읽고
     * 최신변경정보(refresh timestamp)를 현재 시각으로 업데이트 한다.
     * @param tablename the table name (not including locale)
     * @param codesHolder the current CodesHolder for the table
     * @param locale the locale associated with the table
     * @return the up to date CodesHolder for the table
     * @see #loadDB
     */
    protected CodesHolder refreshCodes(String tablename, CodesHolder codesHolder, Locale locale) {
        // The time is taken before the query, so query duration counts against the cache lifetime.
        long refreshTimestamp = System.currentTimeMillis();
        if (logger.isDebugEnabled()) {
            logger.debug("Re-caching code for DB [" + tablename + ":" + locale + "]");
        }
        // Store new CodesHolder for this table.
        List<CodeVO> codeList = loadDB(tablename, locale);
        // If loadDB throws, this point is never reached and the earlier holder, if any, stays in
        // the map.
        codesHolder = new CodesHolder(codeList, refreshTimestamp);
        codesHolder.setRefreshTimestamp(refreshTimestamp);
        cachedProperties.put(tablename, codesHolder);
        return codesHolder;
    }

    /**
     * 실제 DB를 로딩..
     */
    @SuppressWarnings("unchecked")
    protected List<CodeVO> loadDB(String tablename, Locale locale) {
        if (logger.isDebugEnabled()) {
            logger.debug("Loading Code DB [" + tablename + ":" + locale + "]");
        }
        
        // 후보 테이블명(basename_로케일)의 로케일 코드를 읽는다. 예: DB_ko_KR -> ko_KR, DB -> ""
        String tableLocale = org.apache.commons.lang3.StringUtils.substringAfter(tablename, "_");
        // The query must contain exactly one placeholder, bound to the table's locale suffix. Its
        // column aliases must match CodeVO property names for the row mapper. jdbcTemplate exists
        // only after setDataSource.
        return this.jdbcTemplate.query(getQueryCode(), new BeanPropertyRowMapper(CodeVO.class), new Object[]{tableLocale});
    }

    /**
     * 캐쉬된 모든 코드 정보를 클리어한다.
     */
    public void clearCache() {
        logger.debug("Clearing entire resource bundle cache");
        // The two caches are cleared under separate locks, never nested, so this cannot deadlock
        // with getMergedCodes.
        synchronized (this.cachedProperties) {
            this.cachedProperties.clear();
        }
        synchronized (this.cachedMergedCodes) {
            this.cachedMergedCodes.clear();
        }
    }

    /**
     * 캐쉬된 모든 코드 정보를 클리어한다. (부모객체 포함)
     */
    public void clearCacheIncludingAncestors() {
        clearCache();
        // The walk stops at the first parent that is not this type.
        if (getParentCodeSource() instanceof DBReloadableResourceBundleCodeSource) {
            ((DBReloadableResourceBundleCodeSource) getParentCodeSource()).clearCacheIncludingAncestors();
        }
    }

    @Override
    public String toString() {
        return getClass().getName() + ": basenames=[" + StringUtils.arrayToCommaDelimitedString(this.basenames) + "]";
    }

    /**
     * 캐쉬된 CodeList값을 hold한다.
     * 명시적으로 resolve된 그룹별 코드를 cachedCodeFormats에 저장.
     */
    protected class CodesHolder {

        /*
         * CODE 리스트
         */
        private List<CodeVO> codeList;

        private long fileTimestamp = -1;

        /*
         * 마지막으로 DB에서 다시 읽은 시각.
         * 참고: cacheMillis가 0인 경우 DB는 항상 다시 읽혀진다.
         */
        private long refreshTimestamp = -1;

        /*
         * 그룹 별 cache된 code정보
         */
        private final Map<String, Map<Locale, List<CodeVO>>> cachedCodeFormats = new HashMap<String, Map<Locale, List<CodeVO>>>();

        public CodesHolder(List<CodeVO> codeList, long fileTimestamp) {
            this.codeList = codeList;
            this.fileTimestamp = fileTimestamp;
        }

        public List<CodeVO> getCodeList() {
            return codeList;
        }

        public long getFileTimestamp() {
            return this.fileTimestamp;
        }

        public void setRefreshTimestamp(long refreshTimestamp) {
            this.refreshTimestamp = refreshTimestamp;
        }

        public long getRefreshTimestamp() {
            return this.refreshTimestamp;
        }

        public List<CodeVO> getGroupCodeMap(String categoryGroupId, Locale locale) {
            // A holder without a list answers null and caches nothing.
            if (this.codeList == null)
                return null;
            synchronized (this.cachedCodeFormats) {
                Map<Locale, List<CodeVO>> localeMap = this.cachedCodeFormats.get(categoryGroupId);
                List<CodeVO> result = null;
                if (localeMap != null) {
                    result = localeMap.get(locale);
                    if (result != null)
                        return result.isEmpty() ? null : result;
                }

                List<CodeVO> codeList = new ArrayList<CodeVO>();
                if (localeMap == null) {
                    localeMap = new HashMap<Locale, List<CodeVO>>();
                    this.cachedCodeFormats.put(categoryGroupId, localeMap);
                }

                // "category.groupId" 형식의 키를 category와 groupId로 나눈다.
                String[] id = org.apache.commons.lang3.StringUtils.splitPreserveAllTokens(categoryGroupId, "[.]", 2);

                // The key must contain a separator. Each of '[', '.' and ']' counts as one, and
                // with none id[1] throws. With a limit of 2, "A.B.C" gives ["A", "B.C"].
                for (CodeVO codeVo : this.codeList) {
                    if (id[0].equals(codeVo.getCategory()) && id[1].equals(codeVo.getGroupId())) {
                        codeList.add(codeVo);
                    }
                }
                // An empty result is cached too, so a missing group is not searched again. Callers
                // still see null for it.
                localeMap.put(locale, codeList);
                return codeList.isEmpty() ? null: codeList;
            }
        }

        private final String DELIMETER_KEY = ".";
    }

    public DataSource getDataSource() {
        return this.dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        // This must be called before the first lookup. Calling it again replaces the template for
        // all later loads.
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    @Override
    public int getOrder() {
        return this.order;
    }

    public boolean isSupport() {
        return true;
    }

    @Override
    public void reload() throws Exception {
        // Reloading only drops cached codes. The next lookup queries the database again.
        this.clearCache();
    }
    
    public void rollback() {
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setBeanName(String name) {
        this.name = name;
    }

    @Override
    public String getBeanName() {
        return this.name;
    }

	@Override
	public String getGroup() {
		return this.group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
