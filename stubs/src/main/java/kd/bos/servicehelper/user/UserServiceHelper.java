// Stand-in of the host platform's user service: user information from the bos_user rows of the stand-in store.
package kd.bos.servicehelper.user;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserServiceHelper {

    private UserServiceHelper() {
    }

    /** The user's fields (id, name, number, phone, email, ...); an empty map when no such user exists. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        Map<String, Object> info = new LinkedHashMap<>();
        DynamicObject user = Store.read("bos_user", userId);
        if (user != null) {
            for (String name : user.loadedNames()) {
                Object value = user.get(name);
                info.put(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return info;
    }

    /** The information of each existing user among the ids, in their order. */
    public static List<Map<String, Object>> getUserInfoByID(List<Long> userIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (userIds != null) {
            for (Object id : userIds) {
                Map<String, Object> info = getUserInfoByID(Store.toLong(id));
                if (!info.isEmpty()) {
                    result.add(info);
                }
            }
        }
        return result;
    }
}
