create table if not exists task_timer (
	task_key varchar(64) primary key,
	class_name varchar(255),
	method_name varchar(100),
	task_type varchar(20),
	param_str varchar(1000),
	description varchar(255),
	sys_name varchar(100),
	server_ip varchar(50),
	interval_type bigint default 0 not null,
	hour bigint default 0 not null,
	minute bigint default 0 not null,
	second bigint default 0 not null,
	start_time int default 0 not null,
	end_time int default 0 not null,
	task_status int default 0 not null
);
