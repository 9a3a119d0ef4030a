/*
 * Build-time entry point that writes a version string and a build time into version.properties at
 * the classpath root. It takes the project directory from the compiled classes path and asks
 * SVNUtil for that directory's committed revision. It then makes two writePro calls, each of which
 * rereads and rewrites the file.
 */
package com.gk.sys.sws.core.utils.svn;

import com.gk.sys.sws.core.utils.properties.PropertiesUtils;
import com.sys.core.util.DateFormatUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SVN版本打包到jar(或Config文件中)
 */
public class SVNVersionBuild {
	public static final String VERSION = "version";

	public static final String BUILD_ID = "buildId";

	public static final String VERSION_PERFIX = "";

	public static final String BUILD_ID_PERFIX = "";

	public static final String PROPERTY_BUILD_TIME = "buildTime";
	
	public static final String PROPERTY_PATCH_TIME = "patchTime";
	
	public static final String VERSION_FILE = "version.properties";
    
    public final static Logger log = LoggerFactory.getLogger(SVNVersionBuild.class);

	public static void main(String[] args) {
		String currentPath = SVNVersionBuild.class.getResource("/").getPath();
		String versionFilePath = currentPath + VERSION_FILE;
        log.debug("versionFilePath:"+versionFilePath);

		try {
			File exportFile = new File(URLDecoder.decode(versionFilePath, "utf-8"));
			if (!exportFile.exists()) {
				exportFile.createNewFile();
			}
			String projectPath = "";
			if (StringUtils.isNotBlank(currentPath)) {
				// For a classes path such as /work/proj/target/classes/, projectPath becomes
				// /work/proj. Without that segment it stays empty.
				if(currentPath.indexOf("/target/classes/") > -1){
					int position = currentPath.indexOf("/target/classes/");
					projectPath = currentPath.substring(0,position);
				}
				
				// 获取当前SVN版本号Id
				long svnVersion=0L;
				try {
					SVNUtil svnUtil = SVNUtil.newInstance();
					// If this lookup fails, svnVersion stays 0 and the version string is still
					// written.
					svnVersion = svnUtil.getSVNRevisionNumber(projectPath);
				} catch (Exception e) {
					log.error("SVNUtil getSVNRevisionNumber Exception:",e);
				}
				
				// Both arguments are required. If one is missing, the outer catch logs the
				// exception and neither key is written.
				String versionPer = args[0];
				String projectVersion = args[1];
				String buildDate = DateFormatUtils.format(new Date(), "yyyyMMdd");
				// With arguments APP and 1.2 and revision 1234, this gives APP_V1.2_1234.build
				// followed by the eight-digit date.
				String version = versionPer+"_V"+projectVersion+"_"+svnVersion+".build"+buildDate;
				
				PropertiesUtils.writePro("version", version, versionFilePath);
				
				String buildTime = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
				PropertiesUtils.writePro(PROPERTY_BUILD_TIME, buildTime, versionFilePath);
			}
		} catch (Exception e) {
			log.error("SVNVersionBuild Exception:",e);
		}
	}
}
