/*
 * Stand-in for the HttpDns client (an outside DNS-over-HTTP service that cannot be had here): it
 * resolves with the machine's own resolver. As with the real asynchronous call, the first lookup
 * of a host starts the resolution and answers null; later lookups answer the cached address.
 */
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {
    /**
     * Never expires here; HttpDns drops cached addresses when their TTL ends.
     */
    private final Map<String, String> cache = new ConcurrentHashMap<>();

    public String getIpByHostAsync(final String host) {
        String ip = cache.get(host);
        if (ip == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        cache.put(host, InetAddress.getByName(host).getHostAddress());
                    } catch (Exception e) {
                        // unresolved: asked again next time
                    }
                }
            }, "httpdns-" + host).start();
        }
        return ip;
    }
}
