<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>定时任务</title></head>
<body>
<form id="form">
	<input type="hidden" name="taskKey" value="${item.taskKey}">
	<p>描述 <input name="description" value="${item.description}"></p>
	<p>类名/Bean <input name="className" value="${item.className}"></p>
	<p>方法 <input name="methodName" value="${item.methodName}"></p>
	<p>类型 <input name="taskType" value="${item.taskType}" list="types"> (空：类，spring：Bean，remote：远程服务)</p>
	<datalist id="types"><option value="spring"><option value="remote"></datalist>
	<p>参数(remote，JSON) <input name="paramStr" value='${item.paramStr}'></p>
	<p>间隔类型 <input name="intervalType" value="${item.intervalType}"> (1：每天定时，其他：按间隔)</p>
	<p>时:分:秒 <input name="hour" value="${item.hour}" size="3">:<input name="minute" value="${item.minute}" size="3">:<input name="second" value="${item.second}" size="3"></p>
	<p>执行时段 <input name="startTime" value="${item.startTime}" size="3"> 至 <input name="endTime" value="${item.endTime}" size="3"> 时 (都为0：不限)</p>
	<p>状态 <input name="taskStatus" value="${item.taskStatus}"> (1：启动)</p>
	<p>系统 <input name="sysName" value="${item.sysName}"></p>
	<p>服务器IP <input name="serverIp" value="${item.serverIp}"></p>
	<p><button>保存</button> <span id="msg"></span> <a href="list.action">返回列表</a></p>
</form>
<script>
document.getElementById('form').onsubmit = function(e) {
	e.preventDefault();
	fetch('save.action', {method: 'POST', body: new URLSearchParams(new FormData(this))})
		.then(r => r.json()).then(d => document.getElementById('msg').textContent = d.msg);
};
</script>
</body>
</html>
