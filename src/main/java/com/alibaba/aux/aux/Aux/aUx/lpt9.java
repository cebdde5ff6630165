package com.alibaba.aux.aux.Aux.aUx;

import com.alibaba.aux.aux.Aux.AUx.f;
import com.alibaba.aux.aux.Aux.AUx.g;
import com.alibaba.aux.aux.Aux.Aux.com7;
import com.alibaba.aux.aux.Aux.Aux.lpt1;
import com.alibaba.aux.aux.Aux.Aux.lpt2;
import com.alibaba.aux.aux.Aux.Aux.lpt5;
import com.alibaba.aux.aux.aux.aux.con;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class lpt9 {
    protected static HttpClient e;
    protected b c;
    protected lpt2 j;
    protected String a;
    protected String b;
    protected String f_2;
    protected AtomicBoolean k;
    protected lpt1 h;
    protected aux_2 g_2;
    protected ExecutorService d;
    protected lpt1 i;

    protected lpt9(b connector, String path) {
        g.e(path);
        e = lpt5.a();
        this.a = connector.a();
        this.b = path;
        this.c = connector;
        this.k = new AtomicBoolean(false);
        this.h = new lpt1();
        this.d = lpt5.c();
    }

    public final b a() {
        return this.c;
    }

    public final String b() {
        return this.a;
    }

    public final String c() {
        return this.b;
    }

    public final lpt1 d() {
        return this.h;
    }

    protected final AtomicBoolean e() {
        return this.k;
    }

    public final lpt2 f() {
        return this.j;
    }

    protected final HttpUriRequest g() {
        HttpUriRequest request = null;
        String hostString = this.c.a(g.f(this.g_2.toString()));
        String realHostString = con.a().a(hostString);
        if (realHostString == null || com.alibaba.aux.aux.Aux.aux_2.g()) {
            realHostString = hostString;
        }

        try {
            this.f_2 = new StringBuilder((com.alibaba.aux.aux.Aux.aux_2.i().a() ? "https://" : "http://"))
                    .append(realHostString).append("/").append(URLEncoder.encode(this.b, "UTF-8")).toString();
        } catch (UnsupportedEncodingException ex) {
            if (f.a()) {
                ex.printStackTrace();
            }
        }

        f.a("[generateRequest] - " + this.f_2);
        switch (this.g_2) {
            case GET:
                request = new HttpGet(this.f_2);
                break;
            case PUT:
                request = new HttpPut(this.f_2);
                break;
            case DELETE:
                request = new HttpDelete(this.f_2);
                break;
            case POST:
                request = new HttpPost(this.f_2);
                break;
            case HEAD:
                request = new HttpHead(this.f_2);
                break;
            default:
                throw new InvalidParameterException("unrecognize http method");
        }

        ((HttpUriRequest) request).setHeader("Host", hostString);
        ((HttpUriRequest) request).setHeader("Content-Type", "");
        ((HttpUriRequest) request).setHeader("Accept-Encoding", "*");
        g.a((HttpUriRequest) request, this);
        return (HttpUriRequest) request;
    }

    protected final HttpResponse a(HttpUriRequest request) throws com7 {
        try {
            HttpResponse response = g.a(e, request);
            if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300) {
                if (g.a(request)) {
                    this.i = g.a(response);
                }

                return response;
            } else {
                throw g.a(response, request, this.b);
            }
        } catch (Exception ex) {
            try {
                request.abort();
            } catch (Exception ignored) {
                ;
            }

            if (f.a()) {
                ex.printStackTrace();
            }

            throw g.a(this.b, ex);
        }
    }

    public static enum aux_2 {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DELETE("DELETE"),
        HEAD("HEAD");

        private String f;

        private aux_2(String methodName) {
            this.f = methodName;
        }

        public final String toString() {
            return this.f;
        }
    }
}
