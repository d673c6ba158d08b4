package pl.zalnolor.dropbox;

/**
 * Which files an action works on: the path regex, the sort order and an optional limit.
 */
public class FileDesc {

    private final String regex;
    private final Sort sort;
    /**
     * Null means no limit. A negative limit leaves out that many matches, so -1 over 3 acts on 2.
     */
    private final Integer limit;

    public FileDesc(String regex, Sort sort, Integer limit) {
        this.regex = regex;
        this.sort = sort;
        this.limit = limit;
    }

    public String getRegex() {
        return regex;
    }

    public Sort getSort() {
        return sort;
    }

    public Integer getLimit() {
        return limit;
    }
}
