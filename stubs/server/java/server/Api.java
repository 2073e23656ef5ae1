package server;

import org.json.JSONObject;

public interface Api {
    JSONObject call(Req r) throws Exception;
}
