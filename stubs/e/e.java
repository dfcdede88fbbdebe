// Stand-in for the app's shrunk HTTP client (OkHttp under short names): a call; hands on to OkHttp.
package e;

import java.io.IOException;

import okhttp3.Call;

public class e {
    private final Call call;

    e(Call call) {
        this.call = call;
    }

    public c0 execute() throws IOException {
        return new c0(call.execute());
    }
}
