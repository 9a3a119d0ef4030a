/*
 * Decides URL access by first letting URLs that match AUTH_URL through, and otherwise asking the
 * remote menu check whether the user may reach that URL for the configured application. The menu
 * checker must be injected through setmenuCheckBySws before canAccess is used.
 */
package com.gk.essh.extend.impl.urlfilter;

import com.gk.essh.extend.impl.urlfilter.ws.IMenuCheckBySws;
import com.gk.essh.www.filter.url.BasicURLFilter;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwsURLFilter extends BasicURLFilter {

	private IMenuCheckBySws menuCheckBySws;
	
	private static final Logger log = LoggerFactory.getLogger(SwsURLFilter.class);
	
	/**
	 * Reads service.type from the system-constant configuration and trims it; when that value is
	 * empty the application code falls back to umcc.
	 */
	private String getAppCode() {
		String type = "umcc";
		String service = ConfigManager.getConfiguration("system-constant",
		        "service.type");
		if (!StringUtils.isEmpty(service)) {
			type = service.trim();
		}
		return type;
	}
	
	@Override
	public boolean canAccess(String url, String operaId) {

		if (validateUrl(url, AUTH_URL)) {
			// continue to view
			return true;
		}

		if (log.isDebugEnabled()) {
			log.debug("check menu:{} for user[{}].", url, operaId);
		}

		// operaId must be a decimal user id, because Long.parseLong throws NumberFormatException
		// otherwise.
		return menuCheckBySws.checkMenu(url,
		        Long.parseLong(operaId), getAppCode());

	}



	/**
	 * @return the menuCheckBySws
	 */
	public IMenuCheckBySws getmenuCheckBySws() {
		return menuCheckBySws;
	}

	/**
	 * @param menuCheckBySws
	 *            the menuCheckBySws to set
	 */
	public void setmenuCheckBySws(IMenuCheckBySws menuCheckBySws) {
		this.menuCheckBySws = menuCheckBySws;
	}
}
