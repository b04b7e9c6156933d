<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>定时任务</title></head>
<body>
<p>
	<a href="add.action">新增任务</a>
	<button onclick="act('start.action')">全部启动</button>
	<button onclick="act('stop.action')">全部停止</button>
	<span id="msg"></span>
</p>
<table border="1">
	<thead><tr><th>Key</th><th>描述</th><th>类名</th><th>方法</th><th>类型</th><th>间隔类型</th><th>时:分:秒</th>
		<th>开始时</th><th>结束时</th><th>状态</th><th>运行</th><th>操作</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<script>
function act(url) {
	fetch(url).then(r => r.json()).then(d => {
		document.getElementById('msg').textContent = d.msg;
		load();
	});
}
function load() {
	fetch('list!data.action').then(r => r.json()).then(d => {
		var body = document.getElementById('rows');
		body.innerHTML = '';
		d.rows.forEach(t => {
			var tr = body.insertRow();
			[t.taskKey, t.description, t.className, t.methodName, t.taskType, t.intervalType,
				t.hour + ':' + t.minute + ':' + t.second, t.startTime, t.endTime, t.taskStatus,
				t.openStart ? '运行中' : '已停止'].forEach(v => tr.insertCell().textContent = v == null ? '' : v);
			var cell = tr.insertCell(), key = encodeURIComponent(t.taskKey);
			[['修改', 'add'], ['启动', 'start'], ['停止', 'stop'], ['删除', 'del']].forEach(b => {
				var button = cell.appendChild(document.createElement('button'));
				button.textContent = b[0];
				button.onclick = () => b[1] == 'add' ? location.href = 'add.action?key=' + key : act(b[1] + '.action?key=' + key);
			});
		});
	});
}
load();
</script>
</body>
</html>
