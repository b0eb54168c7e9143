// Stand-in of the host platform's event after a field value changed: the field and its changes.
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {

    private final String propertyName;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(String propertyName, ChangeData... changeSet) {
        this.propertyName = propertyName;
        this.changeSet = changeSet;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
