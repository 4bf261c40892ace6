#!/usr/bin/env bash
# Installs (where absent) and starts what SRDB and its tests need: MariaDB with the database and
# user of hibernate.cfg.xml, Xvfb for the desktop tests, gnuplot (with its X11 window) for the plots.
set -eu
need=""
command -v mariadbd >/dev/null 2>&1 || need="$need mariadb-server"
command -v Xvfb >/dev/null 2>&1 || need="$need xvfb"
command -v gnuplot >/dev/null 2>&1 || need="$need gnuplot-x11"
if [ -n "$need" ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mariadbd-safe --user=mysql >/dev/null 2>&1 &)
	for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS srdb; CREATE USER IF NOT EXISTS 'srdb'@'localhost' IDENTIFIED BY 'srdb'; GRANT ALL ON srdb.* TO 'srdb'@'localhost'; FLUSH PRIVILEGES;"
if [ -z "${DISPLAY:-}" ] || ! xdpyinfo >/dev/null 2>&1; then
	if ! pgrep -x Xvfb >/dev/null; then (Xvfb :99 -screen 0 1600x1200x24 >/dev/null 2>&1 &); sleep 2; fi
fi
