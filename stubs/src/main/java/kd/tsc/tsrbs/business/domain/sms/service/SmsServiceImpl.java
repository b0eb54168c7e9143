// Stand-in of the recruiting base service module's SMS sender: each sent SMS is recorded (service "tsrbs.sms");
// a phone gets at most MAX_PER_PHONE_PER_DAY messages a day, further ones are refused.
package kd.tsc.tsrbs.business.domain.sms.service;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.standin.Recorder;
import kd.tsc.tsrbs.business.domain.sms.entity.SmsModel;

public class SmsServiceImpl {

    public static final String SERVICE = "tsrbs.sms";

    /** The most messages one phone number is sent in one day. */
    public static final int MAX_PER_PHONE_PER_DAY = 10;

    public enum Singleton {
        INSTANCE;

        private final SmsServiceImpl instance = new SmsServiceImpl();

        public SmsServiceImpl getInstance() {
            return instance;
        }
    }

    /** Sends the SMS; a KDBizException when the phone is empty or has had its messages for the day. */
    public void limitSendSms(SmsModel smsModel) {
        String phone = smsModel.getPhone();
        if (phone == null || phone.trim().isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("手机号码不能为空。", "SmsServiceImpl_0", "tsc-tsrbs-business"));
        }
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int sentToday = 0;
        for (Recorder.Call call : Recorder.calls(SERVICE)) {
            if (phone.equals(call.args.get(0)) && day.equals(call.args.get(4))) {
                sentToday++;
            }
        }
        if (sentToday >= MAX_PER_PHONE_PER_DAY) {
            throw new KDBizException(ResManager.loadKDString("该手机号今日短信发送次数已达上限。", "SmsServiceImpl_1", "tsc-tsrbs-business"));
        }
        Recorder.record(SERVICE, "limitSendSms", phone, smsModel.getContent(), smsModel.getBusKey(),
                smsModel.getOptUserId(), day);
    }
}
