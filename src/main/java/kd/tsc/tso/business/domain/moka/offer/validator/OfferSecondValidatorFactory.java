/*
 * Resolves second-validator instances by fully qualified class name. It caches one instance per
 * name behind a soft reference, so the garbage collector can reclaim idle validators and they are
 * rebuilt on the next lookup. Validators can also put themselves into the same cache through
 * addValidatorCache.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import com.google.common.collect.Maps;

import java.lang.ref.SoftReference;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

public class OfferSecondValidatorFactory {

    static final Log LOG = LogFactory.getLog(OfferSecondValidatorFactory.class);

    /**
     * Concurrent map keyed by class name; a stored reference may already have been cleared by the
     * collector, so readers must check its referent for null.
     */
    static Map<String, SoftReference<Object>> OBJECT_CACHE = Maps.newConcurrentMap();

    public static SecondValidatorInterface getSecondValidatorInterface(String cls){
        if (StringUtils.isEmpty(cls)) {
            return null;
        }
        Object validatorObj = null;
        SoftReference<Object> objectSoftReference = OBJECT_CACHE.get(cls);
        try {
            // The class is loaded on every call, even on a cache hit, so an unknown name is logged
            // and returns null.
            Class<?> clz = Class.forName(cls);
            if (objectSoftReference != null) {
                validatorObj = objectSoftReference.get();
                if (validatorObj == null) {
                    // Rebuilds the instance when the softly referenced one was reclaimed; this
                    // needs an accessible no-argument constructor or the call lands in the catch
                    // below. Concurrent callers may each create an instance, and the last put
                    // wins.
                    validatorObj = clz.newInstance();
                    OBJECT_CACHE.put(cls, new SoftReference<>(validatorObj));
                }
            }else {
                validatorObj = clz.newInstance();
                OBJECT_CACHE.put(cls, new SoftReference<>(validatorObj));
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            LOG.error("OfferSecondValidatorFactory.getSecondValidatorInterface error ", ex);
            return null;
        }
        LOG.info("OfferSecondValidatorFactory.getSecondValidatorInterface cls : {} validatorObj : {}",cls, validatorObj);
        return (SecondValidatorInterface) validatorObj;
    }

    public static void addValidatorCache(String cls,Object instanceObj){
        if(StringUtils.isEmpty(cls) || instanceObj == null){
            return;
        }
        // Replaces any existing entry for the same name.
        OBJECT_CACHE.put(cls, new SoftReference<>(instanceObj));
    }
}
