/*
 * Checks four things. How an offer's letter content is filled from its template and related rows.
 * How a sent letter is stored as a single PDF or as a zip holding the PDF and the letter's
 * attachments, optionally password-protected. How one letter's attachments are kept apart by
 * source. How preview values are filled by the custom-parameter plug-in. Rows are seeded before
 * each test and generated PDF files are removed after it. Stored zips are copied into a JUnit
 * temporary directory and opened with zip4j, and PDF text is pulled out page by page with the
 * com.lowagie reader to look for names.
 */
package kd.tsc.tso.business.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormView;
import kd.sdk.tsc.common.vo.CustomMessageParamBo;
import kd.tsc.tso.business.domain.attachment.AttachmentService;
import kd.tsc.tso.business.domain.attachment.AttachmentService.AttachmentSource;
import kd.tsc.tso.business.domain.demo.OfferLetterCustomParamImpl;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class J16LetterContentTest {

    /**
     * Each ${...} placeholder is replaced per offer. The inline font style on the first paragraph
     * must survive the replacement, as checked in the first test.
     */
    private static final String TEMPLATE = "<div><p style=\"font-family: SimSun, serif;\">${candidatename}，您好：</p>"
            + "<p>工作地点：${placework}</p><p>岗位：${peposition}</p>"
            + "<p>联系人：${offercontact}（${offercontactphone}）</p><p>基本工资：${regbwages}</p></div>";

    /**
     * JUnit supplies a fresh directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    private long zhang;
    private long li;
    private long template;

    @BeforeEach
    void seed() {
        ContentSeed.boot();
        // Lookup rows that the offers reference by id. Their names, sign and phone are what the
        // filled content should show.
        long place = Seed.row("tsrbd_workaddr", "name", "深圳");
        long position = Seed.row("hbpm_positionhr", "name", "Java工程师");
        long job = Seed.row("hbjm_jobhr", "name", "开发工程师");
        long yuan = Seed.row("bd_currency", "name", "人民币", "sign", "¥");
        long hr = Seed.row("bos_user", "name", "李经理", "phone", "+86-13800000000");
        // This offer has every field the template uses.
        zhang = ContentSeed.offer("张三", "13900000001", "templatecontent_tag", TEMPLATE, "placework", place, "peposition", position,
                "pejob", job, "applicant", hr, "regpaycu", yuan, "regbwages", new BigDecimal("8000"));
        // This offer lacks place, position, applicant and currency, to exercise the fallbacks
        // checked in the first test.
        li = ContentSeed.offer("李四", "13900000002", "templatecontent_tag", TEMPLATE, "pejob", job, "regbwages", new BigDecimal("9000"));
        // The template row passed by id to the send calls.
        template = Seed.row("tsrbd_offertemplate", "name", "标准模板", "content_tag", TEMPLATE);
    }

    @AfterEach
    void removePdfFiles() throws IOException {
        ContentSeed.removePdfFiles();
    }

    @Test
    void fillsTheLetterContentFromEachOffer() {
        OfferAttachmentService service = OfferAttachmentService.getInstance();
        String first = service.getOfferLetterContentByOffer(Seed.read("tso_somk_offerbase", zhang));
        String second = service.getOfferLetterContentByOffer(Seed.read("tso_somk_offerbase", li));

        assertTrue(first.contains("<p style=\"font-family: SimSun, serif;\">张三，您好：</p>"), first);
        assertTrue(first.contains("工作地点：深圳") && first.contains("岗位：Java工程师"), first);
        // The applicant's phone "+86-13800000000" comes out as "+86 13800000000", and the wage is
        // prefixed by the currency sign: ¥ and 8000 give ¥8000.
        assertTrue(first.contains("联系人：李经理（+86 13800000000）") && first.contains("基本工资：¥8000"), first);
        // no position: the job's name; no currency: the bare amount; no applicant and no place: left unfilled
        assertTrue(second.contains("李四，您好") && second.contains("岗位：开发工程师") && second.contains("基本工资：9000</p>"), second);
        // Fields with no value leave their placeholder text as it was.
        assertTrue(second.contains("工作地点：${placework}") && second.contains("联系人：${offercontact}"), second);
        assertNotEquals(first, second);

        // Writing an empty template over the offer's row makes generateLetterContent return null.
        Seed.row("tso_somk_offerbase", "id", li, "templatecontent_tag", "");
        assertNull(service.generateLetterContent(Boolean.TRUE, Seed.read("tso_somk_offerbase", li)));
    }

    @Test
    void sendsTheLetterAsZipWithPdfAndAttachmentsEncryptedByTheVerifyCode() throws Exception {
        // The letter's third argument, K7P2QX, is also the zip password expected below.
        long letter = ContentSeed.letter(zhang, "LT-0001", "K7P2QX");
        // Two files with the same name but different paths. Both are linked to the letter through
        // bos_attachment rows of bill type tsrbd_cfgmsgintegrate.
        String handbook = FileServiceFactory.getAttachmentFileService().upload(new FileItem("员工手册.txt", "/tsc/tsrbd/员工手册.txt",
                new ByteArrayInputStream("入职须知".getBytes(StandardCharsets.UTF_8))));
        String copy = FileServiceFactory.getAttachmentFileService().upload(new FileItem("员工手册.txt", "/tsc/tsrbd/copy/员工手册.txt",
                new ByteArrayInputStream("副本".getBytes(StandardCharsets.UTF_8))));
        Seed.row("bos_attachment", "FBillType", "tsrbd_cfgmsgintegrate", "FInterID", letter, "FFileId", handbook);
        Seed.row("bos_attachment", "FBillType", "tsrbd_cfgmsgintegrate", "FInterID", letter, "FFileId", copy);

        // In the notice, the fourth flag "1" asks for the PDF and the fifth "1" asks for
        // encryption. The fifth flag's meaning shows in the resend below, where "0" yields an
        // unprotected zip.
        OfferAdviceBizHelper.sendOfferAdvice(ContentSeed.notice(zhang, letter, template, "1", "1", "K7P2QX"));

        List<Map<String, Object>> files = ContentSeed.letterFiles(letter);
        assertEquals(1, files.size());
        // The file name carries the candidate's name.
        assertEquals("Offer Letter(张三).zip", files.get(0).get("name"));
        ZipFile zip = zip(files.get(0).get("url"), null);
        assertTrue(zip.isEncrypted());
        // Extracting without the password fails.
        assertThrows(ZipException.class, () -> zip.extractAll(dir.resolve("none").toString()));
        ZipFile opened = zip(files.get(0).get("url"), "K7P2QX");
        // The repeated file name is made unique by inserting "(1)" before the extension.
        assertEquals(new HashSet<>(Arrays.asList("录用通知书.pdf", "员工手册.txt", "员工手册(1).txt")), names(opened));
        assertEquals("入职须知", new String(read(opened, "员工手册.txt"), StandardCharsets.UTF_8));
        assertEquals("副本", new String(read(opened, "员工手册(1).txt"), StandardCharsets.UTF_8));
        String text = pdfText(new PdfReader(read(opened, "录用通知书.pdf")));
        assertTrue(text.contains("张三") && text.contains("Offer Letter") && text.contains("深圳"), text);

        // sent again without encryption: the earlier zip is replaced, the new one opens without a password
        OfferAdviceBizHelper.sendOfferAdvice(ContentSeed.notice(zhang, letter, template, "1", "0", "K7P2QX"));
        // Still one file, so the resend replaced the earlier zip rather than adding a second.
        files = ContentSeed.letterFiles(letter);
        assertEquals(1, files.size());
        ZipFile plain = zip(files.get(0).get("url"), null);
        assertFalse(plain.isEncrypted());
        assertTrue(pdfText(new PdfReader(read(plain, "录用通知书.pdf"))).contains("张三"));

        // an attachment whose name has no extension goes into the zip under that name
        String notes = FileServiceFactory.getAttachmentFileService().upload(new FileItem("须知", "/tsc/tsrbd/须知",
                new ByteArrayInputStream("带上身份证".getBytes(StandardCharsets.UTF_8))));
        Seed.row("bos_attachment", "FBillType", "tsrbd_cfgmsgintegrate", "FInterID", letter, "FFileId", notes);
        OfferAdviceBizHelper.sendOfferAdvice(ContentSeed.notice(zhang, letter, template, "1", "0", "K7P2QX"));
        ZipFile withNotes = zip(ContentSeed.letterFiles(letter).get(0).get("url"), null);
        // A name with no extension goes in unchanged.
        assertEquals("带上身份证", new String(read(withNotes, "须知"), StandardCharsets.UTF_8));
    }

    @Test
    void protectsTheStandalonePdfAndSkipsLettersWithoutContent() throws Exception {
        // An empty verify code. Here the PDF password is given separately to the send call.
        long letter = ContentSeed.letter(zhang, "LT-0002", "");
        // This send entry point stores its file in the background, so the test polls for it.
        OfferAdviceBizHelper.mokaSendOfferAdvice(ContentSeed.notice(zhang, letter, template, "1", "1", ""), "Q9W8E7");
        // Waits up to 30 s and requires exactly one file.
        List<Map<String, Object>> files = awaitFiles(letter);
        // The result is a bare PDF, not a zip.
        assertEquals("Offer Letter(张三).pdf", files.get(0).get("name"));
        byte[] pdf = ContentSeed.file(files.get(0).get("url"));
        // Opening without the password throws BadPasswordException.
        assertThrows(BadPasswordException.class, () -> new PdfReader(pdf));
        // The password is passed as its UTF-8 bytes.
        PdfReader reader = new PdfReader(pdf, "Q9W8E7".getBytes(StandardCharsets.UTF_8));
        assertTrue(reader.isEncrypted());
        String text = pdfText(reader);
        assertTrue(text.contains("张三"), text);

        // no PDF and no attachment wanted: nothing is stored; a template without content still gives the PDF, header only
        long empty = Seed.row("tsrbd_offertemplate", "name", "空模板", "content_tag", "");
        long other = ContentSeed.letter(li, "LT-0003", "A1B2C3");
        OfferAdviceBizHelper.sendOfferAdvice(ContentSeed.notice(li, other, template, "0", "1", "A1B2C3"));
        // The fourth flag "0" with no attachments on the letter stores nothing.
        assertTrue(ContentSeed.letterFiles(other).isEmpty());
        OfferAdviceBizHelper.sendOfferAdvice(ContentSeed.notice(li, other, empty, "1", "1", "A1B2C3"));
        files = ContentSeed.letterFiles(other);
        assertEquals(1, files.size());
        // Even from an empty template the zip holds a PDF. Its text has the "Offer Letter" header
        // but not the candidate's name.
        String header = pdfText(new PdfReader(read(zip(files.get(0).get("url"), "A1B2C3"), "录用通知书.pdf")));
        assertTrue(header.contains("Offer Letter") && !header.contains("李四"), header);
    }

    @Test
    void keepsTheLettersAttachmentsApartBySource() {
        long letter = ContentSeed.letter(zhang, "LT-0004", "K7P2QX");
        AttachmentService service = AttachmentService.Singleton.INSTANCE.getInstance();
        // Two attachments saved under different sources for the same letter.
        service.saveAttachment(letter, "体检须知.pdf", "/tsc/tso/体检须知.pdf", 100, "tso_offerletter", AttachmentSource.OFFER);
        service.saveAttachment(letter, "劳动合同.docx", "/tsc/tso/劳动合同.docx", 200, "tso_offerletter", AttachmentSource.MOKA);
        // A temporary upload row of bill type bos_temp. The HCF save below finds it by FNUMBER,
        // matching the map's uid.
        Seed.row("bos_attachment", "FNUMBER", "tmp-uid-1", "FBillType", "bos_temp", "fattachmentname", "学历证明.jpg",
                "fattachmentsize", 300, "ffileid", "/tmp/学历证明.jpg", "fextname", "jpg");
        Map<String, Object> upload = new HashMap<>();
        upload.put("uid", "tmp-uid-1");
        upload.put("description", "学历");
        // Copies the temporary upload onto the letter under the HCF source, with the map's
        // description.
        service.saveAttachment(letter, "tso_offerletter", AttachmentSource.HCF, Collections.singletonList(upload));

        // With no source filter, all three attachments come back.
        assertEquals(3, service.getAttachmentList("tso_offerletter", letter, "attachmentpanelap").size());
        List<Map<String, Object>> offerFiles = service.getAttachmentList("tso_offerletter", letter, "attachmentpanelap", AttachmentSource.OFFER);
        assertEquals(Collections.singletonList("体检须知.pdf"), names(offerFiles));
        List<Map<String, Object>> hcfFiles = service.getAttachmentList("tso_offerletter", letter, "attachmentpanelap", AttachmentSource.HCF);
        assertEquals(Collections.singletonList("学历证明.jpg"), names(hcfFiles));
        assertEquals("学历", hcfFiles.get(0).get("description"));
        // The url is the temporary row's ffileid, kept as it was.
        assertEquals("/tmp/学历证明.jpg", hcfFiles.get(0).get("url"));
        // The uid list for a source matches the uids in its attachment list.
        assertEquals(Collections.singletonList(offerFiles.get(0).get("uid")),
                service.getAttachmentUidList("tso_offerletter", letter, "attachmentpanelap", AttachmentSource.OFFER));

        // Deleting by uid removes only that entry. The other two remain.
        service.deleteAttachment("tso_offerletter", letter, offerFiles.get(0).get("uid"));
        assertTrue(service.getAttachmentList("tso_offerletter", letter, "attachmentpanelap", AttachmentSource.OFFER).isEmpty());
        assertEquals(2, service.getAttachmentList("tso_offerletter", letter, "attachmentpanelap").size());

        // pending uploads of a page are tagged with the source in the page's attachment cache
        FormView view = new FormView("tso_offerletter");
        // The page's pending-upload cache lives under "TampAttCache" followed by the page id.
        String key = "TampAttCache" + view.getPageId();
        // One entry already has source 1000 and one has none.
        view.getPageCache().put(key, "{\"attachmentpanelap\":[{\"uid\":\"u1\",\"filesource\":1000},{\"uid\":\"u2\"}]}");
        service.updateAttachmentSource(view, AttachmentSource.OFFER);
        JSONObject cached = JSON.parseObject(view.getPageCache().get(key));
        // Both end up with OFFER's code, 1001, so an existing source is overwritten, not kept.
        assertEquals(1001, cached.getJSONArray("attachmentpanelap").getJSONObject(0).getIntValue("filesource"));
        assertEquals(1001, cached.getJSONArray("attachmentpanelap").getJSONObject(1).getIntValue("filesource"));
    }

    @Test
    void fillsThePreviewValuesOfTheOffer() {
        long position = Seed.row("tspr_position", "name", "测试工程师");
        Seed.row("tso_somk_offerbase", "id", zhang, "recruposi", position, "schoolnametext", "深圳大学");
        List<Map<String, Object>> params = new ArrayList<>();
        // The first parameter's id is formatted with grouping separators (1234 becomes "1,234").
        // The second parameter has no id.
        params.add(new HashMap<>(Collections.singletonMap("id", String.format("%,d", zhang))));
        params.add(new HashMap<>());
        OfferLetterCustomParamImpl plugin = new OfferLetterCustomParamImpl();

        plugin.setMessageCustomParamForPreview(new CustomMessageParamBo("4", params));
        // Type "4" leaves the parameters unfilled.
        assertFalse(params.get(0).containsKey("recruposi"));

        plugin.setMessageCustomParamForPreview(new CustomMessageParamBo("5", params));
        // Type "5" fills both maps from the seeded offer, including the one without an id.
        for (Map<String, Object> param : params) {
            assertEquals("测试工程师", param.get("recruposi"));
            assertEquals("深圳大学", param.get("schoolnametext"));
        }
    }

    private ZipFile zip(Object url, String password) throws IOException {
        // Stored bytes go to a new file in the test's temporary directory, because zip4j opens
        // zips from a File.
        File file = Files.createTempFile(dir, "letter", ".zip").toFile();
        Files.write(file.toPath(), ContentSeed.file(url));
        // With no password the zip opens as is. An encrypted one then fails only when extracted.
        return password == null ? new ZipFile(file) : new ZipFile(file, password.toCharArray());
    }

    private static Set<String> names(ZipFile zip) throws ZipException {
        Set<String> names = new HashSet<>();
        for (FileHeader header : zip.getFileHeaders()) {
            names.add(header.getFileName());
        }
        return names;
    }

    private static List<Object> names(List<Map<String, Object>> attachments) {
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> attachment : attachments) {
            names.add(attachment.get("name"));
        }
        return names;
    }

    private static byte[] read(ZipFile zip, String name) throws IOException {
        // Reads one entry by its exact name. A name not in the zip makes getFileHeader return
        // null.
        return ContentSeed.bytes(zip.getInputStream(zip.getFileHeader(name)));
    }

    private static String pdfText(PdfReader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        // PDF pages are numbered from 1, so the loop runs from 1 to the page count inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(extractor.getTextFromPage(page));
        }
        return text.toString();
    }

    /** The letter's stored files once the background generation has stored one (at most 30 s). */
    private static List<Map<String, Object>> awaitFiles(long letter) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000L;
        List<Map<String, Object>> files = ContentSeed.letterFiles(letter);
        // Polls every 100 ms until a file appears or the deadline passes.
        while (files.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100L);
            files = ContentSeed.letterFiles(letter);
        }
        // Fails the test if nothing arrived in time, or if more than one file was stored.
        assertEquals(1, files.size());
        return files;
    }
}
