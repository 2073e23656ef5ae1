package app.http;

/**
 * Holds one reply from ApiClient: a status code, the raw body text, an optional server message and
 * paging fields. Only the body has a getter; the rest show up only in toString.
 */
public class ResponseData {
    private int status;
    private long count;
    private boolean hasMore;
    private String data;
    private String message;
    public String getData() { return this.data; }
    public void setStatus(int status) { this.status = status; }
    public void setCount(long count) {
        this.count = count;
    }
    public void setData(String data) { this.data = data; }
    public void setHasMore(boolean hasMore) { this.hasMore = hasMore; }
    public void setMessage(String message) {
        this.message = message;
    }
    @Override
    public String toString() {
        return "ResponseData [status=" + status + ", hasMore=" + hasMore
                + ", data=" + data + ", message=" + message + ", count=" + count + "]";
    }
}
