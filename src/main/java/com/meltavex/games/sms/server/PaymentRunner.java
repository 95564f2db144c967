/*
 * Carries out one charge for the product key of the PolyTask it was built from. PolyTask posts it
 * with runOnUiThread only after that key is found in SharedData.paymentConfigs. run looks up that
 * config again and hands it, the activity and the key to a new PaymentBusiness, which runs with
 * action type 3.
 */
package com.meltavex.games.sms.server;

import com.meltavex.games.sms.bean.ChargeMoneyBean;
import com.meltavex.games.sms.business.PaymentBusiness;
import com.meltavex.games.sms.trygametime.TrialTimeManager;
import com.meltavex.games.sms.utils.SharedData;

final class PaymentRunner implements Runnable {
    final PolyTask task;

    PaymentRunner(PolyTask task){
        super();
        this.task = task;
    }

    public final void run(){
        PaymentBusiness business = new PaymentBusiness();
        ChargeMoneyBean bean = SharedData.paymentConfigs.get(task.productKey);
        // A pay type of 4 resets the trial time before the charge is started.
        if(4 == Integer.valueOf(bean.getPayType())){
            TrialTimeManager.resetTrialTime();
        }
        business.chargeBean = bean;
        business.actionType = 3;
        business.activity = task.activity;
        business.productKey = task.productKey;
        business.execute();
    }
}
