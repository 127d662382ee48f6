/*
 * Wraps the mobile service calls for submitting an added debit card, branch lookup, province or
 * city lists and the customer's debit cards behind one shared instance. Each method sends its
 * request on the io scheduler and delivers the result to the caller's observer on the Android main
 * thread; only the branch lookup returns its Subscription.
 */
package com.zenvito.servicecentre.model;

import android.text.TextUtils;

import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.api.CommonAPI;
import com.zenvito.servicecentre.utils.vo.CommiteCarsRes;
import com.zenvito.servicecentre.utils.vo.DebCars;
import com.zenvito.servicecentre.utils.vo.MyDebitCardRes;
import com.zenvito.servicecentre.utils.vo.ProviceRes;
import com.zenvito.servicecentre.utils.vo.SubbranchRes;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MobileExtraserverModel extends CommonModel {
    /**
     * Set on the first getInstance call and reused after that; the private constructor leaves
     * getInstance as the only way to get an instance.
     */
    private static MobileExtraserverModel INSTANCE;
    @Override
    public CommonAPI getCommonApi() {
        // The request methods below call getMeForMesAPI directly rather than this API.
        return AppContext.getMobileEsAPI();
    }
    private MobileExtraserverModel(){

    }
    public static MobileExtraserverModel getInstance(){
        if (INSTANCE==null){
            INSTANCE=new MobileExtraserverModel();
        }
        return INSTANCE;

    }
    /**
     * 发起借记卡追加提交
     */
    public void reqCommiteCard(SimpleObserver<CommiteCarsRes> commiteCarsRes,ArrayList<DebCars> listCr,int witch){
            // witch must be a valid index into listCr, or get throws IndexOutOfBoundsException;
            // for example, witch 0 submits the first card. The customer number comes from
            // AppContext, and the last two arguments are fixed strings.
            DebCars comitOne=listCr.get(witch);
        AppContext.getMeForMesAPI().reqCommiteCard(AppContext.getCustomerNo(),
                comitOne.cardholder,comitOne.idCardNo,comitOne.accountType,
                comitOne.bankName,comitOne.bankNo,comitOne.cardType,comitOne.province,
                comitOne.city,comitOne.subbranch,comitOne.subbranchCode,comitOne.clearingBankCode,
                comitOne.id,comitOne.group,comitOne.cardNo,
                "LFT","ANDROID")
        .subscribeOn(Schedulers.io())
                //指定 Subscriber 的回调发生在主线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commiteCarsRes);
    }

    /**
     * Unlike the other methods, this returns the Subscription so the caller can unsubscribe once
     * the result is no longer wanted.
     */
    public Subscription ReqSubbranch(SimpleObserver<SubbranchRes>subbranchResSimpleObserver,String bankNo,String branch,String cardProvince){

        return AppContext.getMeForMesAPI().ReqSubbranch(bankNo,branch,cardProvince)
                .subscribeOn(Schedulers.io())
                //指定 Subscriber 的回调发生在主线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subbranchResSimpleObserver);

    }

    public void reqProvinceOrCitys(SimpleObserver<ProviceRes> simpleObserver,String status){
        // A null or empty status requests the province list. Any other value is passed to
        // reqCitys; for example, a province value gets that province's cities. Both results go to
        // the same observer.
        if (TextUtils.isEmpty(status)){
            AppContext.getMeForMesAPI().reqProvince()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(simpleObserver);
        }else {
            AppContext.getMeForMesAPI().reqCitys(status)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(simpleObserver);
        }

    }

    public void getMyDebits(SimpleObserver<MyDebitCardRes> cardResSimpleObserver,String customNo){
        // Uses the customNo argument, not AppContext's customer number.
        AppContext.getMeForMesAPI().getMyDebits(customNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cardResSimpleObserver);
    }
}
