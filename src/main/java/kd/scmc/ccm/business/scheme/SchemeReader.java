package kd.scmc.ccm.business.scheme;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 信用方案读取
 */
public class SchemeReader {

    /**
     * The stored ccm_scheme with its dimension, or null when there is none with this id.
     */
    public CreditScheme getScheme(Long schemeId) {
        DynamicObject scheme = BusinessDataServiceHelper.loadSingleFromCache("ccm_scheme",
                new QFilter[] {new QFilter("id", "=", schemeId)});
        return scheme == null ? null : new CreditScheme(scheme);
    }
}
