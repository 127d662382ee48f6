/*
 * Requests self-help data for the current customer as soon as it is constructed and turns the
 * reply into a success or error call on the view. Code "00" means success, while request failures
 * and null replies are reported with code "99".
 */
package com.zenvito.servicecentre.presenter;

import android.content.Context;

import com.zenvito.okhttp.responseBean.JSONEntity;
import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.A;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.common.ServieViewInterface;
import com.zenvito.servicecentre.model.CardInfoModel;
import com.zenvito.servicecentre.utils.vo.SelfHelpVo;

public class SelfHelpPresenter {

    private ServieViewInterface uiView;
    private Context context;

    public SelfHelpPresenter(String method, ServieViewInterface baseViewInterface,Context context) {
        this.uiView = baseViewInterface;
        this.context=context;

        // This works because field initializers run before the constructor body, so
        // selfHelpObaerve is already set when it is passed here.
        CardInfoModel.getInstance().getSelfHelpModel(AppContext.getCustomerNo(),method,
                selfHelpObaerve);

    }

    private SimpleObserver<JSONEntity<SelfHelpVo>> selfHelpObaerve = new SimpleObserver<JSONEntity<SelfHelpVo>>() {
        @Override
        public void onError(Throwable e) {
            super.onError(e);

            A.e("SelfHelpPresenter error :"

                    + e);
            // With no view, the error is only logged.
            if (uiView!=null)
            uiView.onError("99",e.getMessage());

        }

        @Override
        public void onParse(JSONEntity<SelfHelpVo> selfHelpVoJSONEntity) {
            if (uiView!=null){
                if (selfHelpVoJSONEntity!=null){
                    // Any code other than "00" is passed to the view together with the server's
                    // error message.
                    if ("00".equals(selfHelpVoJSONEntity.getCode())){
                        uiView.onSuccess(selfHelpVoJSONEntity.getData());
                    }else {
                        uiView.onError(selfHelpVoJSONEntity.getCode(),selfHelpVoJSONEntity.getErrMsg());

                    }
                    return;

                }
                uiView.onError("99","返回数据异常");


            }


        }
    };


}
