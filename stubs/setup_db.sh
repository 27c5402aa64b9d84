#!/usr/bin/env bash
# Stand-in for the installer of a licensed site: installs and starts MariaDB (and Xvfb for the
# windows), creates the database users named in program.properties, then creates a first user
# and a first company database through the program's own table-creation code (stubs/Setup.java).
# It makes no licence.
set -e
cd "$(dirname "$0")/.."
need=""
command -v mariadbd >/dev/null 2>&1 || need="$need mariadb-server"
command -v Xvfb >/dev/null 2>&1 || need="$need xvfb"
command -v socat >/dev/null 2>&1 || need="$need socat"
if [ -n "$need" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi
mariadb -e 'select 1' >/dev/null 2>&1 || service mariadb start >/dev/null
prop() { sed -n "s/^$1=//p" program.properties; }
mariadb <<SQL
CREATE USER IF NOT EXISTS '$(prop db.user)'@'localhost' IDENTIFIED BY '$(prop db.pass)';
GRANT ALL PRIVILEGES ON *.* TO '$(prop db.user)'@'localhost';
CREATE USER IF NOT EXISTS '$(prop db.user_root)'@'localhost' IDENTIFIED BY '$(prop db.pass_root)';
GRANT ALL PRIVILEGES ON *.* TO '$(prop db.user_root)'@'localhost' WITH GRANT OPTION;
FLUSH PRIVILEGES;
SQL
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
java -cp "target/classes:$(cat target/cp.txt)" stubs/Setup.java
# the licence server's stand-in (always refuses), unless one already listens
(exec 3<>/dev/tcp/127.0.0.1/$(prop lic.host | sed "s/.*://")) 2>/dev/null || (nohup java stubs/LicenceServer.java >/dev/null 2>&1 &)
