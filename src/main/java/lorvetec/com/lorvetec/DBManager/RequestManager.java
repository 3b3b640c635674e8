package lorvetec.com.lorvetec.DBManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to a web service: its method, address and parameters. The extra int travels with
 * the request on the caller's side only.
 */
public class RequestManager {

    /**
     * HttpManager sends anything other than "POST", in any case, as GET.
     */
    private String method = "GET";
    private String uri;
    /**
     * Insertion order is kept, so parameters go out in the order they were set. Setting a key
     * again replaces its value but keeps its place.
     */
    private Map<String, String> params = new LinkedHashMap<>();
    private int extraIntData;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public int getExtraIntData() {
        return extraIntData;
    }

    public void setExtraIntData(int extraIntData) {
        this.extraIntData = extraIntData;
    }

    /** The parameters as UTF-8 url-encoded "key=value&..." text; a null value is sent empty. */
    public String getEncodedParams() {
        // For example, {email: "a b", signature: null} gives "email=a+b&signature=".
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this branch is not reached in practice.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
