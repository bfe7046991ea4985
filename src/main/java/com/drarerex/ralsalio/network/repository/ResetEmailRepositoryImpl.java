/*
 * Changes the account email: the session access token, the new email and its verification code go
 * to resetEmail, and the Observable is returned unchanged.
 */
package com.drarerex.ralsalio.network.repository;

import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApi;
import com.drarerex.ralsalio.network.base.Repository;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.parameters.ResetEmailParams;

import io.reactivex.Observable;

public class ResetEmailRepositoryImpl implements Repository<ResetEmailParams> {

    @Override
    public Observable<VPanelResponse<String>> request(ResetEmailParams resetEmailParams) {
        // The token is read when request runs, so it reflects the session at that moment rather
        // than when the parameters were built.
        return Network.getRetrofit().create(VpanelHttpApi.class).
                      resetEmail(VPanelLoginSession.getAccessToken(), resetEmailParams.getEmail(), resetEmailParams.getVerificationCode());
    }
}
