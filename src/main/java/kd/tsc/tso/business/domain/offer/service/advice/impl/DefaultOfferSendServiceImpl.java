/*
 * Checks an offer-send form before saving and returns localized messages, where an empty list
 * means nothing was found. One overload checks the notice record's required fields, phone, email
 * and report-contact email. The other checks the channel settings of each tsrsc_cfgmsgintegrate
 * view. The second overload appends to the list it is given and returns it, so passing the first
 * overload's result to it collects all messages together.
 */
package kd.tsc.tso.business.domain.offer.service.advice.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.RichTextEditor;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.service.advice.OfferSendService;
import kd.tsc.tspr.business.domain.util.ValidateUtils;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateBizHelper;
import kd.tsc.tsrbd.common.utils.RegularUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <p>
 * 消息发送校验、补充
 */
public class DefaultOfferSendServiceImpl implements OfferSendService {

    @Override
    public List<String> validateShowFormMessage(DynamicObject noticeDy) {
        List<String> msgList = Lists.newArrayListWithExpectedSize(16);
        Optional.ofNullable(noticeDy)
                .ifPresent(dy -> {
                    // 必填判断
                    ImmutableList<String> offerFields = ImmutableList.of("lastreplytime", "template");
                    // The helper returns text naming the empty fields, and the "cannot be empty"
                    // suffix is appended to it.
                    String offerRequireMessage = OfferTemplateBizHelper.judgeRequireMessage(dy, offerFields);
                    if (HRStringUtils.isNotEmpty(offerRequireMessage)) {
                        String message = ResManager.loadKDString("值不能为空", "OfferAdviceInfoPlugin_1", "tsc-tso-formplugin", new Object[0]);
                        msgList.add(offerRequireMessage + message);
                    }
                    // 手机号校验
                    String phone = dy.getString("contactphone");
                    Pair<Boolean, String> pair = ValidateUtils.validatePhone(phone);
                    // A null result counts as valid, and only an explicit false adds the message.
                    if (Objects.nonNull(pair) && !pair.getLeft()) {
                        String message = ResManager.loadKDString("请输入正确格式的手机号码。", "DefaultOfferSendServiceImpl_0", "tsc-tso-business", new Object[0]);
                        msgList.add(message);
                    }

                    // 邮箱校验
                    boolean isEmail = this.isEmail(dy);
                    if (!isEmail) {
                        String message = ResManager.loadKDString("邮箱格式不正确。", "DefaultOfferSendServiceImpl_1", "tsc-tso-business", new Object[0]);
                        msgList.add(message);
                    }
                    // 报到联系人开启时，邮箱必填
                    if (dy.getBoolean("rcpersonopen") && StringUtils.isEmpty(dy.getString("contactemail"))) {
                        String message = ResManager.loadKDString("报到联系人通知已开启，请填写报到联系人邮箱。", "DefaultOfferSendServiceImpl_2", "tsc-tso-business", new Object[0]);
                        msgList.add(message);
                    }
                });
        return msgList;
    }

    @Override
    public List<String> validateShowFormMessage(List<String> msgList, List<IFormView> views) {
        // The parameter is replaced by the filtered list, and views of any other entity are not
        // checked.
        views = views.stream().filter(view -> view.getEntityId().equals("tsrsc_cfgmsgintegrate")).collect(Collectors.toList());
        // 在消息推送节点，通知方式必填；勾选邮件方式后邮件主题、邮件模板必填；
        // 勾选短信方式，短信模板必填；
        String message = ResManager.loadKDString("值不能为空", "OfferAdviceInfoPlugin_1", "tsc-tso-formplugin", new Object[0]);
        String emailTitleMsg = ResManager.loadKDString("邮件主题", "OfferAdviceInfoPlugin_6", "tsc-tso-formplugin", new Object[0]);
        String emailTempMsg = ResManager.loadKDString("邮件模板", "OfferAdviceInfoPlugin_7", "tsc-tso-formplugin", new Object[0]);
        String smsMsg = ResManager.loadKDString("短信模板", "OfferAdviceInfoPlugin_8", "tsc-tso-formplugin", new Object[0]);
        String appMsg = ResManager.loadKDString("移动应用模板", "OfferAdviceInfoPlugin_13", "tsc-tso-formplugin", new Object[0]);
        String channelMsg = ResManager.loadKDString("通知方式", "OfferAdviceInfoPlugin_9", "tsc-tso-formplugin", new Object[0]);
        for (IFormView view : views) {
            // The list counts as empty when it is null or when splitting yields no parts. For
            // example, "," splits to a zero-length array, while "" splits to one empty part and
            // reaches the else branch.
            if (null == view.getModel().getValue("msgchannellist")
                    || 0 == view.getModel().getValue("msgchannellist").toString().split(",").length) {
                msgList.add(channelMsg + message);
            } else {
                String msgChannelList = String.valueOf(view.getModel().getValue("msgchannellist"));
                DynamicObject[] dynamicObjects = CfgMsgTemplateHelper.
                        queryMsgChannels(CfgMsgFormService.getChannelListId(msgChannelList));
                // The cached JSON maps each channel id to the page id of that channel's tab view,
                // which is fetched below.
                JSONObject pageJson = JSONObject.parseObject(view.getPageCache().get("CHANNEL_PAGE_JSON"));
                for (DynamicObject channel : dynamicObjects) {
                    IFormView tabView = view.getView(pageJson.getString(channel.getString("id")));
                    // When the tab's cache has no category, values come from the JSON the parent
                    // view caches under the channel id. Otherwise they are read from the tab
                    // view's model and controls.
                    if (HRStringUtils.isEmpty(tabView.getPageCache().get("category"))) {
                        JSONObject context = JSONObject.parseObject(view.getPageCache().get(channel.getString("id")));
                        // The email branch tests the category in the cached context, while the SMS
                        // and mobile-app branches test the channel record's category.
                        if ("email".equals(context.getString("category"))) {
                            if (HRStringUtils.isEmpty(context.getString("emailtheme"))) {
                                msgList.add(emailTitleMsg + message);
                            }
                            if (HRStringUtils.isEmpty(context.getString("emailrichtext"))) {
                                msgList.add(emailTempMsg + message);
                            }
                        } else if ("shortMsg".equals(channel.getString("category"))) {
                            if (HRStringUtils.isEmpty(context.getString("smstemplate"))) {
                                msgList.add(smsMsg + message);
                            }
                        } else if ("mobileApp".equals(channel.getString("category"))) {
                            if (HRStringUtils.isEmpty(context.getString("smstemplate"))) {
                                msgList.add(appMsg + message);
                            }
                        }
                    } else {
                        // In this branch, any channel that is not email is checked for smstemplate
                        // and reports the SMS-template message.
                        if ("email".equals(channel.getString("category"))) {
                            String emailTheme = null == tabView.getModel().getValue("emailtheme")
                                    ? "" : tabView.getModel().getValue("emailtheme").toString();
                            if (HRStringUtils.isEmpty(emailTheme)) {
                                msgList.add(emailTitleMsg + message);
                            }
                            // An email tab's template is judged empty by the editor's text, not by
                            // a model value.
                            RichTextEditor emailRichText = (RichTextEditor) tabView.getControl("emailrichtext");
                            if (HRStringUtils.isEmpty(emailRichText.getText())) {
                                msgList.add(emailTempMsg + message);
                            }
                        } else if (HRStringUtils.isEmpty(Objects.toString(tabView.getModel().getValue("smstemplate"), ""))) {
                            msgList.add(smsMsg + message);
                        }
                    }
                }

            }
        }
        // This is the caller's list, with any new messages appended after the ones it already
        // held.
        return msgList;
    }

    /**
     * 邮箱格式 校验
     *
     * @param dy 消息发送信息
     * @return boolean
     */
    private boolean isEmail(DynamicObject dy) {
        String contactEmail = dy.getString("contactemail");
        // The result depends on how RegularUtil.isEmail treats the contact email, including when
        // it is empty.
        return RegularUtil.isEmail(contactEmail);
    }
}
