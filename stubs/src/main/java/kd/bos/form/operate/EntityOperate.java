// Stand-in of the host platform's entity operation: the source of an operation event, with its key.
package kd.bos.form.operate;

public class EntityOperate {

    private final String operateKey;

    public EntityOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
