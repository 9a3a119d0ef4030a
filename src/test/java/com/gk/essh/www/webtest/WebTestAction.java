/*
 * Test action whose methods each set msg or a tree node for the result to render. Between them
 * they cover paging with sort and i18n text, a tree result, method-specific validation, operation
 * logging, file upload, date conversion and a thrown exception.
 */
package com.gk.essh.www.webtest;

import com.gk.essh.core.log.OperationLogUtil;
import com.gk.essh.extend.entity.LocaleText;
import com.gk.essh.extend.impl.localetext.dao.ILocaleTextDao;
import com.gk.essh.util.tree.TreeNode;
import com.gk.essh.www.action.BaseAction;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * 测试用的 action: 与程序的 action 一样继承 BaseAction, 由 Spring 创建并按名注入, 使用 esshStack;
 * 结果 show.ftl 显示 msg
 */
public class WebTestAction extends BaseAction<LocaleText> {
	private static final long serialVersionUID = 1L;

	private ILocaleTextDao localeTextDao;
	private String name;
	private Date day;
	private File doc;
	private String docFileName;

	/** 按 entity.code 过滤, start/limit 分页, sort 排序 */
	public String list() {
		// page is inherited; the total, each row as code/language, the sort and the webtest.hello
		// text are joined, so two rows give "2,a/zh,b/en;<sort>;<text>".
		page = localeTextDao.page(getEntity(), getStart(), getLimit(), getSort().getName(), getSort().getOrder());
		StringBuilder sb = new StringBuilder().append(page.getTotal());
		for (Object o : page.getResult()) {
			sb.append(",").append(((LocaleText) o).getCode()).append("/").append(((LocaleText) o).getLanguage());
		}
		msg = sb.append(";").append(getSort()).append(";").append(getI18nMap().get("webtest.hello")).toString();
		return SUCCESS;
	}

	public String tree() {
		treeNode = new TreeNode("1", null, "根");
		treeNode.addChildren(new TreeNode("2", null, "子"));
		return TREE;
	}

	/**
	 * By Struts naming this runs only before save; a field error for the name "taken" keeps save
	 * from running.
	 */
	public void validateSave() {
		if ("taken".equals(name)) {
			addFieldError("name", "名称已存在");
		}
	}

	public String save() {
		// Sets the content that the operation log interceptor then hands to the logger.
		OperationLogUtil.getOperationContentBo().setContent("saved " + name);
		msg = "saved " + name;
		return SUCCESS;
	}

	public String upload() throws IOException {
		// doc and docFileName are filled by the upload naming rule for the request field doc.
		msg = docFileName + ":" + FileUtils.readFileToString(doc, "UTF-8");
		return SUCCESS;
	}

	public String date() {
		msg = formateDate(day);
		return SUCCESS;
	}

	public String fail() {
		// Lets tests see how the stack handles an exception thrown by an action.
		throw new IllegalStateException("webtest failure");
	}

	public void setLocaleTextDao(ILocaleTextDao localeTextDao) {
		this.localeTextDao = localeTextDao;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDay(Date day) {
		this.day = day;
	}

	public void setDoc(File doc) {
		this.doc = doc;
	}

	public void setDocFileName(String docFileName) {
		this.docFileName = docFileName;
	}
}
