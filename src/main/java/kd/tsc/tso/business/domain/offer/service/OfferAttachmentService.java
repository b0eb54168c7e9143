/*
 * Builds the attachments sent with an offer letter. Template HTML is filled with offer data, plus
 * salary values when the offer's salarytype is "2". The HTML is rendered to a PDF file named
 * letter<letterid>.pdf in the working directory. That PDF is either zipped with the letter's
 * stored attachments and uploaded, or uploaded alone. Separate methods read and save the
 * attachment panel data of the tso_social_offerbase form. The instance methods share only static
 * state: the font path, the attachment service, the template helper and one shared instance
 * reached through getInstance.
 */
package kd.tsc.tso.business.domain.offer.service;

import com.alibaba.fastjson.JSONObject;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfShading;
import com.lowagie.text.pdf.PdfShadingPattern;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfTransparencyGroup;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.attachment.AttachmentService;
import kd.tsc.tso.business.domain.offer.helper.OfferAttachmentHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.offerLetter.DefaultOfferLetterTemplateBizService;
import kd.tsc.tspr.business.domain.rpc.IHsbsRpcService;
import kd.tsc.tspr.business.domain.rpc.impl.HsbsRpcServiceImpl;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.fieldscm.CfgMsgFieldSchemeService;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelper;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.OfferLetterTemplateService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.impl.IOfferLetterTemplateService;
import kd.tsc.tsrbd.business.utils.BizAttachmentUtil;
import kd.tsc.tsrbs.business.domain.export.service.TscFontPath;

import org.apache.commons.collections.MapUtils;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * 发offerLetter邮件-生成附件逻辑
 */
public class OfferAttachmentService {
	private static final Log logger = LogFactory.getLog(OfferAttachmentService.class);
	// 字体文件路径
	private static String FONT_PATH = TscFontPath.getFontPath("MSYH.TTC");
	/**
	 * Shared attachment service; getOfferAttachment reads the tso_social_offerbase panel through
	 * it.
	 */
	private static final AttachmentService attachmentService = AttachmentService.Singleton.INSTANCE.getInstance();

	/**
	 * Loads offer templates by id when a tso_somk_offernotice object supplies the template in the
	 * generateLetterContent overloads.
	 */
	private static final OfferTemplateHelper OFFER_TEMPLATE_HELPER = new OfferTemplateHelper();

    /**
     * 1.生成offer letter 模板的pdf附件
     * 2.关联业务附件
     * 3.生成zip压缩包文件
     * 4.上传文件
     * @param dataEntity 待发送邮件或到达时间dynamicObject
     * @throws Exception 异常抛出
     */
	public void generateLetterAttachment(DynamicObject dataEntity) throws Exception {
		// Zip-and-upload path: render the PDF if asked, zip it with the letter's stored
		// attachments, then upload the zip for this send record.
		OfferAttachmentHelper attachmentHelper = OfferAttachmentHelper.getInstance();
		long letterId = dataEntity.getLong("letterid");
		// The file name is relative, so it resolves against the process working directory, the
		// same name generateOfferLetterPdfByContent writes to. It is deleted first so a file left
		// by an earlier run cannot be reused; a failed delete is only logged.
		Path path = FileSystems.getDefault().getPath("letter" + letterId + ".pdf");
		try {
			Files.deleteIfExists(path);
		} catch (IOException exception) {
			logger.error("【deleteIfExists】 error: ", exception);
		}
		// Stored attachments linked to the letter through the ffileid field of
		// tsrbd_cfgmsgintegrate; the result may be null or empty.
		DynamicObject[] bosAttachmentObjs = attachmentHelper.getAttachInfoFromBosAttach(letterId, "tsrbd_cfgmsgintegrate", "ffileid");
		logger.info("OfferAttachmentService.generateLetterAttachment.bosAttachmentObjs -> {}", JSONObject.toJSONString(bosAttachmentObjs));
		boolean isSendPdf = dataEntity.getBoolean("isgtannex");
		// With nothing to send there is no zip to build. Example: isgtannex false and 0
		// attachments returns here; isgtannex false and 2 attachments goes on with a null PDF
		// stream.
		if (!isSendPdf && (bosAttachmentObjs == null || bosAttachmentObjs.length < 1)) {
			return;
		}
		InputStream pdfInputStream = null;
		ByteArrayOutputStream zipStream = null;
		try {
			// Returns null on its own when isgtannex is false, so this call is harmless in the
			// attachments-only case.
			pdfInputStream = generatePdfFile(dataEntity);
			if (isSendPdf) {
				// A PDF was requested but rendering failed, so nothing is uploaded rather than a
				// zip missing the letter.
				if (pdfInputStream == null) {
					return;
				}
				logger.info("generatePdf success");
			}
			// pdfInputStream may be null here when only stored attachments are sent.
			zipStream = attachmentHelper.getZipFileStream(dataEntity, bosAttachmentObjs, pdfInputStream);
			logger.info("generateZip success");
			attachmentHelper.upLoadFile(dataEntity, zipStream);
			logger.info("upload success");
		} catch (Exception exception) {
			// Any failure in rendering, zipping or uploading is logged and swallowed, so the
			// caller sees a normal return.
			logger.error("【generateLetterAttachment】 error: ", exception);
		} finally {
			// The streams are closed, but letter<letterid>.pdf stays on disk until the next call
			// for the same letter deletes it.
			if (pdfInputStream != null) {
				safeCloseInputStream(pdfInputStream);
			}
			if(zipStream != null) {
				safeCloseOutputStream(zipStream);
			}
		}
	}

	/**
    * 生成offer letter 模板的pdf附件 并且上传
    * @param dataEntity 发送邮件或到达时间dynamicObject
    */
	public void mokaGenerateLetterAttachment(DynamicObject dataEntity) {
		// Variant that uploads the bare PDF: no zip and no stored attachments.
		OfferAttachmentHelper attachmentHelper = OfferAttachmentHelper.getInstance();
		long letterId = dataEntity.getLong("letterid");
		Path path = FileSystems.getDefault().getPath("letter" + letterId + ".pdf");
		try {
			Files.deleteIfExists(path);
		} catch (IOException exception) {
			logger.error("【deleteIfExists】 error: ", exception);
		}
		InputStream pdfInputStream = null;
		// The initial capacity of 1024 bytes grows as the PDF is copied in.
		ByteArrayOutputStream pdfBytes = new ByteArrayOutputStream(1024);
		try {
			pdfInputStream = generatePdfFile(dataEntity);
			logger.info("pdfInputStream success");
			// A null stream, from isgtannex being false or from a rendering failure, means nothing
			// is uploaded.
			if (pdfInputStream != null) {
				byte[] bytes= new byte[1024];
				int len;
				// Copies the file in 1024-byte chunks until read returns -1, so the whole PDF is
				// in memory before the upload.
				while ((len=pdfInputStream.read(bytes))!=-1){
					pdfBytes.write(bytes, 0 , len);
				}
				logger.info("generateZip success");
				attachmentHelper.pdfUpLoadFile(dataEntity, pdfBytes);
				logger.info("upload success");
			}
		} catch (Exception exception) {
			logger.error("【generateLetterAttachment】 error: ", exception);
		} finally {
			if (pdfInputStream != null) {
				safeCloseInputStream(pdfInputStream);
			}
			if(pdfBytes != null) {
				safeCloseOutputStream(pdfBytes);
			}
		}
	}

	/**
	 * 获取薪酬值信息
	 * @param offer 录用通知
	 * @return 获取指定offer的薪酬值信息对象
	 */
	public Map<String, String> getSalaryMap(DynamicObject offer) {
		// The request identifies the offer by number and id under form tso_somk_offerbaseinfo. It
		// asks only for the salary fields configured for message templates.
		Map<String, String> valueMap = new HashMap<>();
		IHsbsRpcService service = new HsbsRpcServiceImpl();
		QuerySalaryAmountReqDTO dto = new QuerySalaryAmountReqDTO();
		dto.setOfferCode(offer.getString("number"));
		dto.setOfferId(offer.getLong("id"));
		dto.setFormId("tso_somk_offerbaseinfo");
		dto.setSalaryIdList(CfgMsgFieldSchemeService.getInstance().getMsgTempFields("salary"));
		CommonRespDTO<List<QuerySalaryAmountRespVal>> respDTO = service.querySalaryAmount(dto);
		logger.info("OfferBasicInfoEdit.showLetter.result -> {}", JSONObject.toJSONString(respDTO));
		// Each item's salaryStdItemId, as a string, maps to its getCurrency value; a repeated id
		// keeps the last value. The result list must be non-null, and an empty list gives an empty
		// map.
		List<QuerySalaryAmountRespVal> resultValList = respDTO.getResult();
		resultValList.forEach(val -> valueMap.put(String.valueOf(val.getSalaryStdItemId()), val.getCurrency()));
		logger.info("OfferBasicInfoEdit.showLetter.map");
		return valueMap;
	}

	/**
     * 获取薪酬值信息（不校验权限）
     */
	public Map<String, String> getNoCheckPermissionSalaryMap(DynamicObject offer) {
		// Same request and mapping as getSalaryMap, but sent through
		// querySalaryAmountByNoCheckPermission.
		Map<String, String> valueMap = new HashMap<>();
		IHsbsRpcService service = new HsbsRpcServiceImpl();
		QuerySalaryAmountReqDTO dto = new QuerySalaryAmountReqDTO();
		dto.setOfferCode(offer.getString("number"));
		dto.setOfferId(offer.getLong("id"));
		dto.setFormId("tso_somk_offerbaseinfo");
		dto.setSalaryIdList(CfgMsgFieldSchemeService.getInstance().getMsgTempFields("salary"));
		CommonRespDTO<List<QuerySalaryAmountRespVal>> respDTO = service.querySalaryAmountByNoCheckPermission(dto);
		logger.info("OfferBasicInfoEdit.showLetter.result -> {}", JSONObject.toJSONString(respDTO));
		List<QuerySalaryAmountRespVal> resultValList = respDTO.getResult();
		resultValList.forEach(val -> valueMap.put(String.valueOf(val.getSalaryStdItemId()), val.getCurrency()));
		logger.info("OfferBasicInfoEdit.showLetter.map");
		return valueMap;
	}

    /**
     * 通过offer生成offer letter 模板content
     */
	public String getOfferLetterContentByOffer(DynamicObject offer) {
		// Only salarytype "2" fetches salary values and uses the map overload, which returns ""
		// when no template is found. Otherwise the Boolean overload runs with FALSE and may return
		// null.
		String salaryType = offer.getString("salarytype");
		String letterContent;
		if ("2".equals(salaryType)) {
			// 保密offer
			Map<String, String> salaryMap = getSalaryMap(offer);
			letterContent = generateLetterContent(salaryMap, offer);
		} else {
			letterContent = generateLetterContent(Boolean.FALSE, offer);
		}
		return letterContent;
	}

    /**
     * 通过offerLetter生成offer letter 模板content
     */
	public String getOfferLetterContentByOfferLetter(DynamicObject offerLetter) {
		// Unlike getOfferLetterContentByOffer, the template text comes from the stored letter
		// content, not from the offer's template field.
		logger.info("getOfferLetterContentByOfferLetter.offerLetterId -> {}", offerLetter.getLong("id"));
		long offerId = offerLetter.getDynamicObject("offer").getLong("id");
		// The offer is reloaded by id, so salarytype is read from the stored record rather than
		// the reference on the letter.
		DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
		String content = getQueryContent(offerLetter, offerId);
		String salaryType = offer.getString("salarytype");
		String letterContent;
		AbstractOfferLetterTemplateBizService offerLetterTemplateBizService = new DefaultOfferLetterTemplateBizService();
		OfferLetterTemplateService templateService = new IOfferLetterTemplateService(offerLetterTemplateBizService);
		// Salary type "2" passes the salary map into the preview; other types pass FALSE as the
		// show-empty-fields flag.
		if ("2".equals(salaryType)) {
			// 保密offer
			Map<String, String> salaryMap = getSalaryMap(offer);
			letterContent = templateService.previewOfferLetterTemplate(content, salaryMap, new DynamicObject[]{offer});
		} else {
			letterContent = templateService.previewOfferLetterTemplate(content, Boolean.FALSE, new DynamicObject[]{offer});
		}
		logger.info("getOfferLetterContentByOfferLetter.letterContent -> {}", letterContent);
		return letterContent;
	}

	/**
	 * 返回要查询的内容
	 * @param offerLetter offerLetter
	 * @param offerId  offerId
	 * @return 有值的内容
	 */
	private String getQueryContent(DynamicObject offerLetter, long offerId) {
    	// 从offerLetter中取值（优先取发送的，发送的为null再去lettercontent）
		String content = getContent(offerLetter);
		// Content stored on the given letter wins; the fallback query below runs only when both
		// content fields are empty.
		if(HRStringUtils.isNotEmpty(content)){
			return content;
		}
		// sendlettercontent_tag， lettercontent_tag均为null时按offer查询最早的记录
		QFilter qFilter = new QFilter("offer", "=", offerId);
		// Falls back to the earliest letter for the same offer, ordered by createtime ascending,
		// loading only the two content fields.
		offerLetter = OfferLetterServiceHelper.getInstance().queryOne("lettercontent_tag,sendlettercontent_tag", new QFilter[]{qFilter}, "createtime asc");
		return getContent(offerLetter);
	}

	/**
	 * 封装不为null的内容
	 * @param offerLetter offerLetter
	 * @return 有值的内容
	 */
	private String getContent(DynamicObject offerLetter) {
		// Sent content takes priority over draft content. The result is "" rather than null when
		// both are empty.
		String content = offerLetter.getString("sendlettercontent_tag");
		if (!HRStringUtils.isEmpty(content)) {
			return content;
		}
		content = offerLetter.getString("lettercontent_tag");
		if (!HRStringUtils.isEmpty(content)) {
			return content;
		}
		return "";
	}
	/**
	 * 生成offer letter模板的content
	 * @param dynamicObjects 生成offer letter模板的content所依赖对象
	 * @return 生成的offer letter模板的content
	 */
    public String generateLetterContent(Boolean isShowEmptyFields, DynamicObject... dynamicObjects) {
        // Template content is taken from whichever matching object comes last. Example: for
        // (offer, notice) the notice template's content_tag replaces the offer's
        // templatecontent_tag. Objects of other types do not choose the template but are still
        // passed to the preview. The result is null when no template is found.
        String templateContent = null;
        for (DynamicObject dy : dynamicObjects) {
            if (dy != null) {
                if (dy.getDynamicObjectType().getName().equals("tso_somk_offerbase")
                        || dy.getDynamicObjectType().getName().equals("tso_offerbase_info")
                        || dy.getDynamicObjectType().getName().equals("tso_somk_offerbaseinfo")
                        || dy.getDynamicObjectType().getName().equals("tso_somk_waitofferbase")) {
                    // 录用通知、候选人录用申请表取模板信息中的offer letter模板内容
                    templateContent = dy.getString("templatecontent_tag");
                }
                if (dy.getDynamicObjectType().getName().equals("tso_somk_offernotice")) {
                    DynamicObject template = dy.getDynamicObject("template");
                    // The notice must reference a template; its full record is loaded by id to
                    // read content_tag.
                    DynamicObject offerTemplate = OFFER_TEMPLATE_HELPER.getOfferTemplate(template.getLong("id"));
                    templateContent = offerTemplate.getString("content_tag");
                }
            }
        }
        if (HRStringUtils.isEmpty(templateContent)) {
            return null;
        }
        AbstractOfferLetterTemplateBizService offerLetterTemplateBizService = new DefaultOfferLetterTemplateBizService();
        OfferLetterTemplateService templateService = new IOfferLetterTemplateService(offerLetterTemplateBizService);
        return templateService.previewOfferLetterTemplate(templateContent, isShowEmptyFields, dynamicObjects);
    }
	/**
	 * 生成offer letter模板的content
	 * @param dynamicObjects 生成offer letter模板的content所依赖对象
	 * @return 生成的offer letter模板的content
	 */
	public String generateLetterContent(DynamicObject... dynamicObjects) {
		// This overload looks up salary values itself for every offer-type object, and the map
		// from the last one is used. When no offer-type object is present, salaryMap stays null
		// and is passed on as null.
		String templateContent = null;
		DynamicObject offer = null;
		Map<String, String> salaryMap = null;
		for (DynamicObject dy : dynamicObjects) {
			if (dy != null) {
				if (dy.getDynamicObjectType().getName().equals("tso_somk_offerbase")
						|| dy.getDynamicObjectType().getName().equals("tso_offerbase_info")
						|| dy.getDynamicObjectType().getName().equals("tso_somk_offerbaseinfo")
						|| dy.getDynamicObjectType().getName().equals("tso_somk_waitofferbase")) {
					// 录用通知、候选人录用申请表取模板信息中的offer letter模板内容
					templateContent = dy.getString("templatecontent_tag");
					offer = dy;
					// Goes through the shared instance, so each offer-type object costs one salary
					// RPC call.
					salaryMap = getInstance().getSalaryMap(offer);
				}
				if (dy.getDynamicObjectType().getName().equals("tso_somk_offernotice")) {
					DynamicObject template = dy.getDynamicObject("template");
					DynamicObject offerTemplate = OFFER_TEMPLATE_HELPER.getOfferTemplate(template.getLong("id"));
					templateContent = offerTemplate.getString("content_tag");
				}
			}
		}
		if (HRStringUtils.isEmpty(templateContent)) {
			return null;
		}
		AbstractOfferLetterTemplateBizService offerLetterTemplateBizService = new DefaultOfferLetterTemplateBizService();
		OfferLetterTemplateService templateService = new IOfferLetterTemplateService(offerLetterTemplateBizService);
		return templateService.previewOfferLetterTemplate(templateContent, salaryMap, dynamicObjects);
	}

	/**
	 * 生成offer letter模板的content
	 * @param dynamicObjects 生成offer letter模板的content所依赖对象
	 * @return 生成的offer letter模板的content
	 */
	public String generateLetterContent(Map<String, String> valueMap, DynamicObject... dynamicObjects) {
		// Same template selection as the other overloads, but it returns "" instead of null when
		// no template is found.
		String templateContent = null;
		for (DynamicObject dy : dynamicObjects) {
			if (dy != null) {
				if (dy.getDynamicObjectType().getName().equals("tso_somk_offerbase")
						|| dy.getDynamicObjectType().getName().equals("tso_offerbase_info")
						|| dy.getDynamicObjectType().getName().equals("tso_somk_offerbaseinfo")
						|| dy.getDynamicObjectType().getName().equals("tso_somk_waitofferbase")) {
					// 录用通知、候选人录用申请表取模板信息中的offer letter模板内容
					templateContent = dy.getString("templatecontent_tag");
				}
				if (dy.getDynamicObjectType().getName().equals("tso_somk_offernotice")) {
					DynamicObject template = dy.getDynamicObject("template");
					DynamicObject offerTemplate = OFFER_TEMPLATE_HELPER.getOfferTemplate(template.getLong("id"));
					templateContent = offerTemplate.getString("content_tag");
				}
			}
		}
		if (HRStringUtils.isEmpty(templateContent)) {
			return "";
		}
		AbstractOfferLetterTemplateBizService offerLetterTemplateBizService = new DefaultOfferLetterTemplateBizService();
		OfferLetterTemplateService templateService = new IOfferLetterTemplateService(offerLetterTemplateBizService);
		// A null or empty map uses the preview without salary values; otherwise the values fill
		// the salary fields.
		return MapUtils.isEmpty(valueMap) ? templateService.previewOfferLetterTemplate(templateContent, dynamicObjects)
				: templateService.previewOfferLetterTemplate(templateContent, valueMap, dynamicObjects);
	}

	/**
     * 根据offer letter内容生成pdf文件
     * @param adviceObj 待发送offer letter实体
     * @return 附件流
     */
	private InputStream generatePdfFile(DynamicObject adviceObj) {

		// Returns null, not an empty PDF, when no PDF attachment was requested; both callers test
		// for that.
		if (!adviceObj.getBoolean("isgtannex")) {
			return null;
		}
		long offerId = adviceObj.getLong("offerid");
		// Offer and letter are loaded from the ids on the send record. The send record itself
		// joins them as a content source, so a notice template on it would win.
		DynamicObject offer = OfferServiceHelper.getInstance().queryOne(offerId);
		long letterId = adviceObj.getLong("letterid");
		DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(letterId);
		String salaryType = offer.getString("salarytype");
		String offerLetterContent;
		if ("2".equals(salaryType)) {
			// 保密offer
			Map<String, String> salaryMap = getSalaryMap(offer);
			offerLetterContent = generateLetterContent(salaryMap, offer, letter, adviceObj);
		} else {
			offerLetterContent = generateLetterContent(Boolean.FALSE, offer, letter, adviceObj);
			// Only the Boolean overload can return null; the map overload already returns "".
			if (offerLetterContent == null) {
				offerLetterContent = "";
			}
		}

		// Points every font-family declaration that ends in ';' at the font registered from
		// FONT_PATH, so CJK text can render. Example: "font-family: Arial;" becomes "font-family:
		// Microsoft YaHei;". The lazy match stops at the first ';' and never crosses a quote or
		// tag bracket, so a declaration without a trailing ';' is left unchanged.
		String replaceOfferLetterContent = offerLetterContent.replaceAll("(font-family:[^;\"<>]+?;)", "font-family: Microsoft YaHei;");
		// Wraps the content in a full document with a light-blue "Offer Letter" header block. The
		// renderer parses this string as XML, so the template content must be well-formed.
		String letterHtml = "<!DOCTYPE html><html lang=\"en\"><body style=\"font-family:Microsoft YaHei\">"
				+ "<div style=\"background-color: rgb(219, 240, 255); border-radius: 5px;height: 40px; margin:auto;\">"
				+ "<div style=\"color: rgb(0, 0, 0); font-size: 22px; margin-left:5px; padding-top:5px;\">"
				+ "<span class=\"\" >Offer Letter</span></div></div>"
				+ replaceOfferLetterContent
				+ "</body></html>";

		return generateOfferLetterPdfByContent(adviceObj, letterHtml);
	}

	/**
	 * 根据offerLetter内容生成pdf文件流
	 * @param dataEntity 发送邮件实体
	 * @param offerLetterContent content
	 * @return ins 文件流
	 */
	private InputStream generateOfferLetterPdfByContent(DynamicObject dataEntity, String offerLetterContent) {
		// Writes the PDF to letter<letterid>.pdf in the working directory, then reopens it for
		// reading; the caller owns and closes the returned stream.
		FileOutputStream fileOutputStream = null;
		try {

			fileOutputStream = new FileOutputStream("letter" + dataEntity.getLong("letterid") + ".pdf");
			ITextRenderer renderer = new ITextRenderer();
			ITextFontResolver fontResolver = renderer.getFontResolver();
			// The font must be registered before the document is set and laid out, or the
			// font-family names cannot be resolved. Identity-H encoding is used and the font is
			// not embedded.
			fontResolver.addFont(FONT_PATH, "Identity-H", false);
			renderer.setDocumentFromString(offerLetterContent);
			renderer.layout();
			// createPDF finishes the document, so the file is complete before it is reopened
			// below. The output stream is closed in finally after the input stream is created.
			renderer.createPDF(fileOutputStream);
			return new FileInputStream("letter" + dataEntity.getLong("letterid") + ".pdf");
		} catch (Exception exception) {
			logger.error("generatePdf error: ", exception);
		} finally {
			if (fileOutputStream != null) {
				safeCloseOutputStream(fileOutputStream);
			}
		}
		// Any rendering or file error ends here with null, which callers treat as "no PDF".
		return null;
	}


	/**
	 * 渲染pdf内容
	 * @param document dom 对象
	 * @param pdfWriter pdf对象
	 * @param contents 渲染文本
	 * @throws DocumentException com.lowagie.text.DocumentException
	 * @throws IOException java.io.IOException
	 */
	private void fillDocument(Document document, PdfWriter pdfWriter, List<String> contents) throws DocumentException, IOException {
		// The ",1" suffix selects the font at index 1 inside the TTC collection.
		BaseFont baseFont = BaseFont.createFont(FONT_PATH + ",1", "Identity-H", false);
		PdfContentByte directContent = pdfWriter.getDirectContent(); //获取专属画布
		PdfTemplate template = directContent.createTemplate(PageSize.A4.getWidth(), 48f); //创建一个用于绘制的模板
		PdfTransparencyGroup group = new PdfTransparencyGroup(); //配置渐变色透明层
		group.put(PdfName.AS, PdfName.DEVICEGRAY);
		group.setIsolated(false);
		group.setKnockout(false);
		template.setGroup(group);
		// 创建渐变色，设置渐变色开始结束点的颜色
		Color gradientStartColor = new Color(118, 189, 239);
		Color gradientEndColor = new Color(219, 240, 255);

		// Axial shading from (width, height) to (0, height) runs horizontally along the top edge,
		// from the darker blue at the right to the light blue at the left.
		PdfShading axialShading = PdfShading.simpleAxial(pdfWriter, PageSize.A4.getWidth(), PageSize.A4.getHeight(), 0, PageSize.A4.getHeight(), gradientStartColor, gradientEndColor);
		template.paintShading(axialShading);
		PdfDictionary mask = new PdfDictionary();
		mask.put(PdfName.TYPE, PdfName.MASK);
		mask.put(PdfName.S, new PdfName("Luminosity"));
		mask.put(new PdfName("G"), template.getIndirectReference());
		directContent.saveState();
		//创建有渐变模式的填充。
		PdfShadingPattern shading = new PdfShadingPattern(axialShading);
		directContent.setShadingFill(shading);
		PdfGState state = new PdfGState();
		directContent.setGState(state);
		// Traces a full-width band 48pt high along the top edge. On A4 (595 x 842) that is y from
		// 842 down to 794, filled with the shading pattern inside saveState/restoreState so the
		// fill does not leak into later drawing.
		directContent.moveTo(0, PageSize.A4.getHeight()); //设置绘制起始坐标
		directContent.lineTo(PageSize.A4.getWidth(), PageSize.A4.getHeight()); //下一处坐标点
		directContent.lineTo(PageSize.A4.getWidth(), PageSize.A4.getHeight() - 48f);
		directContent.lineTo(0, PageSize.A4.getHeight() - 48f);
		directContent.closePath();
		directContent.fill();//填充规定颜色
		directContent.restoreState();
		//绘制标题
		Font titleFont = new Font(baseFont, 16f, Font.BOLD, new Color(51, 51, 51));
		Paragraph paragraphTitle = new Paragraph("Offer Letter", titleFont);
		paragraphTitle.setAlignment(Element.ALIGN_LEFT);
		paragraphTitle.setAlignment(Element.ALIGN_BOTTOM);
		// The position is relative to the document's margins: 16pt left of the left margin and 6pt
		// above the top margin, which places the title inside the band.
		ColumnText.showTextAligned(directContent, Element.ALIGN_LEFT, paragraphTitle, document.left() - 16, document.top() + 6, 0); //在指定位置显示标题内容
		ColumnText.showTextAligned(directContent, Element.ALIGN_BOTTOM, paragraphTitle, document.left() - 16, document.top() + 6, 0);
		//添加空行
		Font witheFont = new Font(baseFont, 12f, Font.NORMAL, Color.WHITE);
		// A white two-space paragraph adds one blank line before the body, pushing the first
		// content paragraph down.
		Paragraph blankParagraph = new Paragraph("  ", witheFont);
		document.add(blankParagraph);
		//添加文本内容
		Font contentFont = new Font(baseFont, 12f, Font.NORMAL, Color.BLACK);
		// Each string becomes its own 12pt black paragraph, added in list order.
		for (String content : contents) {
			Paragraph contentParagraph = new Paragraph(content, contentFont);
			document.add(contentParagraph);
		}
	}

	/**
     * 获取录用通知单下的附件信息
     * @param offerId 录用通知id
     * @return 附件信息
     */
	public List<Map<String, Object>> getOfferAttachment(Object offerId) {
		// A null id returns an empty list without querying the service.
		if (offerId == null) {
			return new ArrayList<>();
		}
		return attachmentService.getAttachmentList("tso_social_offerbase", offerId, "attachmentpanelap");

	}

	/**
     * 保存录用通知单列表上传的附件信息
     * @param view form
     * @param model datamodel
     * @param id 录用通知id
     */
	public void saveAttachment(IFormView view, IDataModel model, Long id) {
		// The id of the attachment sub-view is kept in the page cache; without it there is no
		// panel to read, so nothing is saved.
		String attachmentPageId = view.getPageCache().get("offerAttachPageId");
		if (HRStringUtils.isEmpty(attachmentPageId)) {
			return;
		}

		IFormView attachmentView = view.getView(attachmentPageId);
		AttachmentPanel panel = (AttachmentPanel) attachmentView.getControl("attachmentpanelap");
		if (panel == null) {
			return;
		}

		// The saved entity's id wins whenever it is non-zero. Example: entity id 0 and argument
		// 123 gives 123; entity id 456 gives 456 whatever was passed. Both being 0 is logged and
		// nothing is saved.
		id = model.getDataEntity(true).getLong("id") == 0L ? id : model.getDataEntity(true).getLong("id");
		if (id == 0L) {
			logger.error("OfferAttachmentService.saveAttachment execute error : id == 0L");
			return;
		}

		List<Map<String, Object>> attachmentData = panel.getAttachmentData();
		String panelStr = attachmentView.getPageCache().get("attachmentpanelap");

		if (HRStringUtils.isNotEmpty(panelStr)) {
			// When the live panel reports no entries, the list cached in Base64 on the sub-view is
			// used instead. A non-empty panel always takes precedence.
			List list = (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(panelStr);
			if (0 == attachmentData.size() && null != list) {
				attachmentData = list;
			}
		}
		// Saved under the same form and panel keys that getOfferAttachment reads from.
		BizAttachmentUtil.uploadAndSaveAttachments("tso_social_offerbase", id, "attachmentpanelap", attachmentData);

	}

	/**
	 * Closes the stream and only logs an IOException, so cleanup in finally blocks never throws.
	 */
	private static void safeCloseInputStream(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Same close-and-log behaviour for output streams.
	 */
	private static void safeCloseOutputStream(OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				logger.error(e);
			}
		}
	}

	/**
     * 获取对象实例
     *
     * @return OfferAttachmentService
     */
    public static OfferAttachmentService getInstance() {
    	// Returns the instance held by the nested class, which the JVM initializes once, on the
    	// first call.
    	return Instance.OFFER_ATTACH_INSTANCE;
	}

	private static class Instance {
    	/**
    	 * Assigned once in the static block when Instance is first loaded.
    	 */
    	private static OfferAttachmentService OFFER_ATTACH_INSTANCE;

		static {
			OFFER_ATTACH_INSTANCE = new OfferAttachmentService();
		}
	}
}
