package kd.tsc.tso.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

/** Seeds the organisation, jobs, positions and talent files that offers are created from (J27-J30). */
public final class CreateSeed {

    public final long company;
    public final long adminOrg;
    public final long jobScm;
    public final long job;
    public final long post;
    public final long stdPosition;
    public final long workAddr;
    public final long currency;

    private CreateSeed() {
        Seed.boot();
        company = Seed.row("haos_adminorghr", "name", "金蝶软件");
        adminOrg = Seed.row("haos_adminorghr", "name", "研发部", "company", company);
        jobScm = Seed.row("hbjm_jobscmhr", "name", "职位体系");
        job = Seed.row("hbjm_jobhr", "name", "开发工程师", "jobscm", jobScm, "jobfamily", 71L, "jobseq", 72L, "jobclass", 73L,
                "iscurrentversion", "1", "status", "C", "enable", "1");
        post = Seed.row("hbpm_positionhr", "name", "后端开发岗", "adminorg", adminOrg, "job", job);
        stdPosition = Seed.row("hbpm_stposition", "name", "标准开发岗", "job", job);
        workAddr = Seed.row("tsrbd_workaddr", "name", "深圳");
        currency = Seed.row("bd_currency", "name", "人民币");
    }

    /** Boots the stand-in and seeds the organisation and jobs. */
    public static CreateSeed boot() {
        return new CreateSeed();
    }

    /** A recruitment position with its manager record; {@code laborRelTypeCls} 0 leaves the contract type empty. */
    public long position(String name, long laborRelTypeCls, long manager) {
        DynamicObject position = new DynamicObject("tspr_position");
        position.set("name", name);
        position.set("reccategory", 1310L);
        position.set("currency", currency);
        position.set("entryjob", job);
        position.set("entryposition", post);
        position.set("holdofftyp", 1410L);
        position.set("jobscm", jobScm);
        position.set("laborreltype", laborRelTypeCls == 0L ? null : laborRelTypeCls);
        position.getDynamicObjectCollection("workaddr").addNew().set("fbasedataid", workAddr);
        long id = Store.write(position);
        DynamicObject manage = new DynamicObject("tspr_positionmanage");
        manage.set("position", id);
        DynamicObject principal = manage.getDynamicObjectCollection("posprin").addNew();
        principal.set("fbasedataid", manager);
        Store.write(manage);
        return id;
    }

    /** A talent file of the position, with a resume and a highest education row. */
    public long talentFile(String name, long position) {
        long resume = Seed.row("tstpm_rsm", "fullname", name, "gender", 11L, "age", 28, "natreg", 12L,
                "highesteducation", 13L, "highestspecialty", "计算机", "phone", "13800138000", "email", "a@b.cn");
        long school = Seed.row("hbss_graduateschool", "name", "深圳大学");
        Seed.row("tstpm_rsmeduexp", "rsm", resume, "schoolname", school, "ishighestdegree", true);
        return Seed.row("tspr_appfile", "name", name, "position", position, "adminorg", adminOrg, "appres", resume);
    }
}
