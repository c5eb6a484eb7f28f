/*
 * Builds a read-write-splitting query context only when the fa_billparam parameter fi.fea.rwquery
 * is true for the given entity, with no org or depreciation-use filter. In every other case, and
 * on any failure, it returns null.
 */
package kd.fi.fea.opservice.export.utils;

import kd.bos.db.DB;
import kd.bos.db.splittingread.RWContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class QueryUtil {

	private static Log logger = LogFactory.getLog(QueryUtil.class);

	/**
	 * 生成查询用的rwcontext
	 * 
	 * @param entityName 标的对象编号
	 * @return 未启用从库读数或创建失败时返回null
	 */
	public static RWContext createRwContext(String entityName) {
		try {
			boolean enableRw = FaBillParamUtils.getBooleanValue(null, null, entityName, "fi.fea.rwquery");
			if (!enableRw) {
				return null;
			}
			return DB.rw().create("fi.fea.rwquery");
		} catch (Exception ex) {
			logger.info("fi.fea.rwquery从库读数context创建失败", ex);
		}
		return null;
	}
}
