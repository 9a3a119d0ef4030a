/*
 * Task that writes per-method timing statistics to a CSV file: run times the work, saveAsCSVFile
 * builds the dated path and writes the text, and getData turns each entry of the static
 * AroundWs.methodMap into one CSV line with method, arguments, average time, maximum time and call
 * count. The optional folder set through setFolder adds a subdirectory, so tasks with different
 * folders write separate files under the same date.
 */
package com.gk.sys.sws.core.ws.server;

import com.gk.essh.core.task.AbstractTaskEntity;
import com.sys.core.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 把方法执行的平均时间输出到文件中
 * 
 */
public class AroundWSPerformanceTask extends AbstractTaskEntity 
{

    private static final Logger log = LoggerFactory.getLogger(AroundWSPerformanceTask.class);

    /**
     * Optional subdirectory name; when empty the file goes straight into the date directory.
     */
    private String folder;

    public void setFolder(String folder) {
        this.folder = folder;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();

        if (log.isDebugEnabled())
            log.debug("AroundWSPerformanceTask begin...");

        // 输出数据到制定的路径
        saveAsCSVFile();

        if (log.isDebugEnabled())
            log.debug("AroundWSPerformanceTask end...");

        long lasttimeDuration = System.currentTimeMillis() - start;
        if (log.isDebugEnabled())
            log.debug("AroundWSPerformanceTask total time: " + lasttimeDuration);

    }

    /**
     * 输出数据到制定的路径
     */
    public void saveAsCSVFile() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // 获取当前时间
        String date = sf.format(Calendar.getInstance().getTime());
        // 获取当前的根目录
        String path = System.getProperty("user.dir");
        String filePath = path + "/" + "performance" + "/" + date;
        if(!StringUtils.isEmpty(folder)) {
            filePath = filePath + "/" + folder; 
        }; 

        File filedir = new File(filePath);

        if (!filedir.exists()) {
            filedir.mkdirs();
        }

        // The file is user.dir/performance/<yyyy-MM-dd>[/folder]/<yyyy-MM-dd>.csv, so each day
        // gets its own directory, and a second run on the same day replaces the earlier file
        // because FileOutputStream truncates it.
        File file = new File(filePath + "/" + date + ".csv");

        FileOutputStream out = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            out = new FileOutputStream(file);
            // The text is encoded in GBK rather than the platform default, so full-width
            // characters in method names and arguments are written in that charset.
            osw = new OutputStreamWriter(out, "GBK");
            bw = new BufferedWriter(osw);

            bw.write(getData());

            bw.flush();
            osw.flush();
            out.flush();
        } catch (Exception e) {
            // Write failures are only logged; run still finishes and logs its duration.
            log.error("io exception" + e);
        } finally {
            // Closing starts with the outermost wrapper, bw, which also flushes and closes the
            // streams it wraps.
            try {
                if (bw != null) bw.close();
                if (osw != null) osw.close();
                if (out != null) out.close();
            } catch (IOException e) {
                log.error("io close exception" + e);
            }
        }
    }

    /**
     * 生成CSV格式的统计数据
     * 
     * @return
     */
    public String getData() {
        StringBuilder column = new StringBuilder();

        Map<String, AroundWs.MethodCount> methodCounts = AroundWs.methodMap;
        
        // Header row; its column order must match the order of the appends in the loop below.
        column.append("method, args, avg_time, max_time, frequency\n");
        for (Map.Entry<String, AroundWs.MethodCount> entry : methodCounts.entrySet()) {
        	AroundWs.MethodCount methodCount = entry.getValue();
            String method = entry.getKey();
            String arguments = methodCount.getArguments();
            // 半角逗号、全角逗号和换行都用空格替换,避免破坏CSV的列分隔
            method = StringUtils.defaultIfBlank(method, "");
            // Example: a key "find,by<newline>id" becomes "find by id", and double quotes turn
            // into single quotes, because fields are joined with bare commas and no quoting.
            method = method.replaceAll("[,，\n]", " ").replace("\"", "'");
            
            arguments = StringUtils.defaultIfBlank(arguments, "");
            arguments = arguments.replaceAll("[,，\n]", " ").replace("\"", "'");
            long maxTime = methodCount.getMaxTime();
            long totalTime = methodCount.getTotalTime();
            long count = methodCount.getCount();
            
            
            // Integer division truncates: a total of 1001 ms over 4 calls gives an average of 250
            // ms.
            long avgTime = totalTime / count;
            
            column.append(method);
            column.append(",");
            
            column.append(arguments);
            column.append(",");
            
            column.append(StringUtils.defaultIfBlank(avgTime + "", ""));
            column.append(",");
            
            column.append(StringUtils.defaultIfBlank(maxTime + "", ""));
            column.append(",");
            
            column.append(StringUtils.defaultIfBlank(count + "", ""));
            column.append("\n");

        }
        return column.toString();
    }
}
