/*
 * Loads and saves the scheduler's task definitions. A lazily created singleton takes its directory
 * from the task_file_path setting or from a spring folder under the class loader path, and creates
 * an empty taskconfig.xml there if the file is missing. Tasks are read from that file, falling
 * back to the copy on the classpath. They can also be fetched from a manager bean, or through a
 * local RPC call when there is no bean. writeXml rewrites the whole file and registers each task
 * in the ScheduledExecutor cache.
 */
package com.norvevo.task.util;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.database.model.Page;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.task.api.ScheduledExecutor;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * 功能描述：定时器读取配置文件<br>
 */
public class XmlReader {
	/**
	 * fileName is appended to this path directly, so a configured path needs its own trailing
	 * separator.
	 */
	private String filePath;
	private static XmlReader instance;
	private String fileName = "taskconfig.xml";
	private Logger log = LoggerFactory.getLogger("taskServer");
	
	private XmlReader() {
		String defPath = ConfigUtil.getInstance().getValueByKey("task_file_path");
		filePath = StrUtil.doNull(defPath, TaskUtil.getClassLoaderPath() + "spring/");
		
		File file = new File(filePath + fileName);
		if(!file.exists()) {
			// A null list writes a file holding only the empty taskconfig root element and leaves
			// the executor cache untouched.
			writeXml(null);
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public synchronized static XmlReader newInstance() {
		if(null == instance) {
			instance = new XmlReader();
		}

		return instance;
	}
	
	/**
	 * An empty sysName keeps every task. If the file on disk cannot be opened or parsed, the
	 * classpath copy is tried. If that also fails, an empty list is returned and only the first
	 * error's message is logged.
	 */
	public List<TaskEntity> readerConfig() {
		try {
			return readFile("");
		}catch(Exception e) {
			try {
				return readJar("");
			}catch(Exception e1) {
				log.error("解析" + fileName + "方件出错：" + e.getMessage());
			}

			return new ArrayList<TaskEntity>();
		}
	}
	
	/**
	 * Uses the same fallback, but keeps only tasks whose sysName element matches the argument,
	 * ignoring case.
	 */
	public List<TaskEntity> readerConfig(String sysName) {
		try {
			return readFile(sysName);
		}catch(Exception e) {
			try {
				return readJar(sysName);
			}catch(Exception e1) {
				log.error("解析" + fileName + "方件出错：" + e.getMessage());
			}

			return new ArrayList<TaskEntity>();
		}
	}
	
	/**
	 * Takes tasks from the taskTimerManager bean when getBean returns one, and otherwise from an
	 * RPC list call. A missing bean definition, an empty query result or a null entity all end in
	 * an empty list.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public List<TaskEntity> readerDatabase(String sysName) {
		try {
			Object obj = SpringContextLoader.getBean("taskTimerManager");
			if(obj != null) {
				BaseManager baseManager = (BaseManager)obj;
				ParamsVo vo = new ParamsVo();
				vo.setParams("sysName", sysName);
				vo.setMethodKey("ForIds");
				// The list from the ForIds query is passed to the task_timer_map cache manager,
				// which turns it into the returned objects.
				List list = baseManager.getList(vo);
				
				if(!StrUtil.isEmpty(list)) {
					return LoadCacheFactory.getInstance().getCacheManager("task_timer_map").getObjects(list);
				}
			}else {
				Map<String, Object> map = new HashMap<>();
				map.put("sysName", sysName);
				map.put("method", "list");
				InterfaceRegister register = new InterfaceRegister();
				register.setCallType("socket");
				register.setAddress("127.0.0.1");
				
				ResultEntity entity = LoadRpcService.service().doService("rpcService", 
						"taskTimerAction", "xml", map, null);
				// The RPC entity is either a Page, whose page objects are returned, or a list that
				// is returned directly.
				if(null != entity.getEntity()) {
					if(entity.getEntity() instanceof Page) {
						return ((Page)entity.getEntity()).getPageObjects();
					}
					return (List<TaskEntity>)entity.getEntity();
				}
			}
		}catch(NoSuchBeanDefinitionException e) {
			log.error("创建Manager实例失败：" + e);
		}
		return new ArrayList<>();
	}
	
	/**
	 * A missing file throws here, which lets readerConfig fall back to the classpath copy. The
	 * finally block closes the stream whether parsing succeeds or not.
	 */
	private List<TaskEntity> readFile(String sysName) throws Exception {
	  	InputStream in = new FileInputStream(filePath + fileName);
		try {
			SAXBuilder sx = new SAXBuilder();
			// 禁止DOCTYPE声明，防止外部实体注入
			sx.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = sx.build(in);
			return initTaskEntitys(doc, sysName);
		}finally {
			IOUtils.closeQuietly(in);
		}
	}
	
	private List<TaskEntity> readJar(String sysName) throws Exception {
	  	InputStream in = getClass().getResourceAsStream("/spring/" + fileName);
		try {
			SAXBuilder sx = new SAXBuilder();
			// 禁止DOCTYPE声明，防止外部实体注入
			sx.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = sx.build(in);
			return initTaskEntitys(doc, sysName);
		}finally {
			IOUtils.closeQuietly(in);
		}
	}
	
	/**
	 * Turns each child of the root into one TaskEntity. Children whose sysName differs from a
	 * non-empty filter are built but not added.
	 */
	@SuppressWarnings("unchecked")
	private List<TaskEntity> initTaskEntitys(Document doc, String sysName) throws Exception {
		List<TaskEntity> result = new ArrayList<TaskEntity>();
		Element rootelement = doc.getRootElement();
		List<Element> childs = rootelement.getChildren();
	
		for(int i=0; i<childs.size(); i++) {
			String sysCode = childs.get(i).getChildText("sysName");
			TaskEntity tModel = new TaskEntity();
			// A missing taskKey gets a generated one: "task-" plus 9 characters, each taken from a
			// different position of a 36-character table.
			tModel.setTaskKey(TaskUtil.getDefaultStr(childs.get(i).getChildText("taskKey"), "task-" + getRandomStr("",9)));
			tModel.setClassName(childs.get(i).getChildText("class"));
			tModel.setMethodName(childs.get(i).getChildText("methodName"));
			tModel.setTaskType(childs.get(i).getChildText("taskType"));
			String intervalType = TaskUtil.getDefaultStr(childs.get(i)
					.getChildText("intervalType"), "0");
			
			// intervalType defaults to 0, but hour, minute and second have no default. A missing
			// or non-numeric value throws NumberFormatException and fails the whole read.
			tModel.setIntervalType(Long.valueOf(intervalType));
			tModel.setHour(Long.valueOf(childs.get(i).getChildText("hour")));
			tModel.setMinute(Long.valueOf(childs.get(i).getChildText("minute")));
			tModel.setSecond(Long.valueOf(childs.get(i).getChildText("second")));
			// Optional fields are set only when present; otherwise the entity keeps its own
			// default values.
			if(TaskUtil.isNotNull(childs.get(i).getChildText("startTime"))) {
				tModel.setStartTime(Integer.valueOf(childs.get(i)
					.getChildText("startTime")));
			}
			if(TaskUtil.isNotNull(childs.get(i).getChildText("endTime"))) {
				tModel.setEndTime(Integer.valueOf(childs.get(i)
					.getChildText("endTime")));
			}
			if(TaskUtil.isNotNull(childs.get(i).getChildText("taskStatus"))) {
				tModel.setTaskStatus(Integer.valueOf(childs.get(i)
					.getChildText("taskStatus")));
			}
			tModel.setDescription(childs.get(i).getChildText("description"));
			tModel.setSysName(childs.get(i).getChildText("sysName"));
			tModel.setServerIp(childs.get(i).getChildText("serverIp"));
			
			// sysCode is null when the element is absent, and equalsIgnoreCase(null) is false, so
			// such tasks pass only an empty filter.
			if(StrUtil.isNull(sysName) || sysName.equalsIgnoreCase(sysCode)) {
				result.add(tModel);
			}	
		}
		return result;
	}
	
	/**
	 * Builds the document by hand: text fields go through escapeXml, and numbers are written as
	 * their string value. Returns false if the file cannot be written.
	 */
	public boolean writeXml(List<TaskEntity> tasks) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("  <taskconfig>\n");

		if(!TaskUtil.isEmpty(tasks)) {
			for(TaskEntity task : tasks) {
				sb.append("    <task>\n");
				sb.append("       <taskKey>" + escapeXml(task.getTaskKey()) + "</taskKey>\n");
				sb.append("       <class>" + escapeXml(task.getClassName()) + "</class>\n");
				sb.append("       <methodName>" + escapeXml(task.getMethodName()) + "</methodName>\n");
				sb.append("       <taskType>" + escapeXml(task.getTaskType()) + "</taskType>\n");
				sb.append("       <intervalType>" + task.getIntervalType() 
						+ "</intervalType>\n");
				sb.append("       <hour>" + task.getHour() + "</hour>\n");
				sb.append("       <minute>" + task.getMinute() + "</minute>\n");
				sb.append("       <second>" + task.getSecond() + "</second>\n");
				sb.append("       <startTime>" + task.getStartTime() + "</startTime>\n");
				sb.append("       <endTime>" + task.getEndTime() + "</endTime>\n");
				sb.append("       <description>" + escapeXml(task.getDescription()) 
						+ "</description>\n");
				sb.append("       <taskStatus>" + task.getTaskStatus() + "</taskStatus>\n");
				sb.append("       <sysName>" + escapeXml(task.getSysName()) + "</sysName>\n");
				sb.append("       <serverIp>" + escapeXml(task.getServerIp()) + "</serverIp>\n");
				sb.append("    </task>\n");
				
				// Only keys that are not yet cached are added, so existing cache entries are kept
				// rather than replaced.
				if(!ScheduledExecutor.newInstance().getCache().checkCacheObject(task.getTaskKey())) {
					ScheduledExecutor.newInstance().getCache().createCacheObject(task.getTaskKey(), task);
				}
			}
		}

		sb.append("  </taskconfig>");
		return newCreateFile(filePath, sb.toString());
	}
	
	/**
	 * <p>
	 * 转义XML特殊字符
	 * </p>
	 */
	private String escapeXml(Object value) {
		// The ampersand is replaced first so the entities from the later replacements are not
		// escaped again: a<b&c becomes a&lt;b&amp;c. Null becomes an empty string.
		return (null == value ? "" : String.valueOf(value)).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * <p>
	 * 在字符串左侧或右侧补充指定个数的0
	 * </p>
	 */
	public String noZero(String key, int length, String align) {
		// Adds length zeros on the left for align "l" and on the right for any other value:
		// noZero("7", 3, "l") gives 0007, and any other align gives 7000.
		StringBuilder zeros = new StringBuilder("");
		String value = "";
		for(int i = 0; i < length; i++) {
			zeros.append("0");
		}
		
		if("l".equals(align)) {
			zeros.append(key);
			value = zeros.toString();
		} else {
			value = key + zeros.toString();
		}
		return value;
	}
	
	/**
	 * <p>
	 * 生成随机字符串,默认为数字加字母的组合数
	 * </p>
	 */
	public String getRandomStr(String type, int maxNum) {
		String numStr = "";
		// 初始化备选数组,阿拉伯数字加26个小写英文字母,不重复
		int count = 36;
		
		// count must equal the chosen table's length, because indexes are drawn from 0 to count-1.
		if("word".equalsIgnoreCase(type)) {
			numStr = "abcdefghigkmnopqrstuvwsyzl";
			count = 26;
		}else if("number".equalsIgnoreCase(type)) {
			numStr = "0123456789";
			count = 10;
		}else {
			numStr = "ab0cde2fgh8ig6klm9no3pqr7stu4vws5yz1";
		}
		
		StringBuilder str = new StringBuilder("");
		int index = 0;
		// used marks table positions already taken; a draw that hits a taken position is repeated,
		// so no position is used twice.
		boolean[] used = new boolean[count];
		Random random = new Random();
		for(int i = 0; i < maxNum; i++) {
			// 取得随机数
			do {
				index = random.nextInt(count);
			} while(used[index]);
			used[index] = true;
			
			str.append(numStr.charAt(index));
		}
		return str.toString();
	}
	
	/**
	 * <p>
	 * 新建文件
	 * </p>
	 */
	private boolean newCreateFile(String filePathAndName, String fileContent) {
		// Makes sure the directory and an empty file exist before the writer replaces the file's
		// content.
		newCreateFolder(filePathAndName);
		
		FileOutputStream fo = null;
		OutputStreamWriter osw = null;
		PrintWriter out = null;
		try {
			fo = new FileOutputStream(filePathAndName + fileName);
			osw = new OutputStreamWriter(fo, "UTF-8");
			out = new PrintWriter(osw);
			// 写入内容
			out.println(fileContent);
		}catch(Exception e) {
			// Any failure while opening or writing returns false; the finally block still closes
			// all three streams.
			return false;
		}finally {
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(osw);
			IOUtils.closeQuietly(fo);
		}
		return true;
	}
	
	/**
	 * <p>
	 * 新建目录
	 * </p>
	 */
	private boolean newCreateFolder(String folderPath) {
		boolean result = false;
		try {
			// An empty path returns false without touching the file system.
			if(!TaskUtil.isNotNull(folderPath)) {
				return result;
			}
			
			File newFilePath = new File(folderPath);
			if(!newFilePath.exists()) {
				result = newFilePath.mkdirs();
			}
			// If the file already exists, the result shows only whether the directory was created;
			// otherwise it is the result of createNewFile.
			File newFile = new File(folderPath + fileName);
			if(newFile.exists()) {
				return result;
			}
			return newFile.createNewFile();
		}catch(Exception e) {
			return false;
		}
	}
}
