#!/usr/bin/env bash
# Starts the chat stand-in: ejabberd from Debian's packages with stubs/xmpp/ejabberd.yml, serving the XMPP service
# "teacher" on 127.0.0.1:5222 (the app reaches it as www.chat-host.example through stubs/hosts). Idempotent:
# installs ejabberd when missing, starts it when not running, waits for port 5222, and makes the shared roster group
# through which every account sees the others' presence. Accounts: stubs/xmpp/register.sh <phone> <password>.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v ejabberdctl >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -q ejabberd >/dev/null 2>&1 || { apt-get update -q >/dev/null; apt-get install -y -q ejabberd >/dev/null; }
fi
# ejabberd runs as its own user, which may not read this checkout: it gets copies of the two files.
install -m 644 stubs/xmpp/ejabberd.yml /etc/ejabberd/teacher.yml
install -m 644 stubs/xmpp/ejabberdctl.cfg /etc/ejabberd/teacher-ctl.cfg
CTL=(ejabberdctl --config /etc/ejabberd/teacher.yml --ctl-config /etc/ejabberd/teacher-ctl.cfg)

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# A node started otherwise (e.g. by the package with Debian's own config) does not serve "teacher": stop it first.
if "${CTL[@]}" status >/dev/null 2>&1 && ! "${CTL[@]}" registered_vhosts 2>/dev/null | grep -qx teacher; then
  "${CTL[@]}" stop >/dev/null 2>&1 || true
  "${CTL[@]}" stopped >/dev/null 2>&1 || true
fi
if ! "${CTL[@]}" status >/dev/null 2>&1; then
  mkdir -p /run/ejabberd /var/log/ejabberd && chown ejabberd:ejabberd /run/ejabberd /var/log/ejabberd
  "${CTL[@]}" start
  "${CTL[@]}" started
fi
for _ in $(seq 1 150); do port_open 5222 && break; sleep 0.2; done
port_open 5222 || { echo "ejabberd did not open 5222, see /var/log/ejabberd/ejabberd.log" >&2; exit 1; }

# One shared roster group holding all accounts of "teacher" (kept in ejabberd's spool, so made once).
if ! "${CTL[@]}" srg_list teacher | grep -qx everyone; then
  "${CTL[@]}" srg_create everyone teacher everyone "" everyone
  "${CTL[@]}" srg_user_add @all@ teacher everyone teacher
fi
echo "ejabberd on 127.0.0.1:5222, service teacher (log /var/log/ejabberd/ejabberd.log)"
