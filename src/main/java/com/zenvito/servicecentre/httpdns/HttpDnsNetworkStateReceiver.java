/*
 * Re-resolves the four shared service addresses whenever a connectivity broadcast arrives, unless
 * A.ENVIRONMENT is TEST or GRAY, compared case-insensitively. It first empties the four AppContext
 * address fields. Then, if a network is available, it asks AppContext.httpdns for each host in
 * turn and stores each result back in the same static fields for other code to read.
 */
package com.zenvito.servicecentre.httpdns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zenvito.servicecentre.A;
import com.zenvito.servicecentre.AppContext;

public class HttpDnsNetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //监听当前网络环境变化
        if (!"TEST".equalsIgnoreCase(A.ENVIRONMENT) && !"GRAY".equalsIgnoreCase(A.ENVIRONMENT)){
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            //监听当前网络状态发生变化清除url信息
            if (networkinfo != null){
                A.i("netWork change clear ip data");
                // Clearing first makes every isEmpty check below true, so each change with an
                // active network triggers all four lookups; with no active network the old
                // addresses stay.
                AppContext.LEFU_WEBSITE = "";
                AppContext.LEFU_WEBSITE_SPARE_1 = "";
                AppContext.LEFU_WEBSITE_SPARE_2 = "";
                AppContext.LEFU_LETOU = "";
            }
            // An active but unavailable network leaves the fields empty until a later broadcast.
            if (networkinfo != null && networkinfo.isAvailable()) {
                try {
                    if (TextUtils.isEmpty(AppContext.LEFU_WEBSITE)) {
                        String leFuDomain1Ip = AppContext.httpdns.getIpByHostAsync("v.api-host.example");
                        if (!TextUtils.isEmpty(leFuDomain1Ip)) {
                            AppContext.LEFU_WEBSITE = leFuDomain1Ip;
                            A.i("LEFU_WEBSITE IP--->" + leFuDomain1Ip);
                        }
                    }
                    if (TextUtils.isEmpty(AppContext.LEFU_WEBSITE_SPARE_1)) {
                        String leFuDomain2Ip = AppContext.httpdns.getIpByHostAsync("v2.api-host.example");
                        if (!TextUtils.isEmpty(leFuDomain2Ip)) {
                            AppContext.LEFU_WEBSITE_SPARE_1 = leFuDomain2Ip;
                            A.i("LEFU_WEBSITE_SPARE_1 IP--->" + leFuDomain2Ip);
                        }
                    }
                    if (TextUtils.isEmpty(AppContext.LEFU_WEBSITE_SPARE_2)) {
                        String leFuDomain3Ip = AppContext.httpdns.getIpByHostAsync("v3.api-host.example");
                        if (!TextUtils.isEmpty(leFuDomain3Ip)) {
                            AppContext.LEFU_WEBSITE_SPARE_2 = leFuDomain3Ip;
                            A.i("LEFU_WEBSITE_SPARE_2 IP--->" + leFuDomain3Ip);
                        }
                    }
                    // Unlike the three hosts above, this result is stored even when it is empty.
                    if (TextUtils.isEmpty(AppContext.LEFU_LETOU)) {
                        String leTouIpNew = AppContext.httpdns.getIpByHostAsync("svc.api-host.example");
                        A.i("get ip leTouIpNew--->" + leTouIpNew);
                        AppContext.LEFU_LETOU = leTouIpNew;
                    }
                } catch (Exception e) {
                    // Reached when any lookup throws; the lookups after it are skipped and their
                    // fields stay empty.
                    A.e("netWork get data fail" + e);
                }
            }
        }
    }
}
