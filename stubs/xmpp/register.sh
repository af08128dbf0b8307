#!/bin/sh
# Keeps an account of the chat stand-in (ejabberd, stubs/xmpp/ejabberd.yml) in step with the app's users:
# register.sh <phone> <password> creates <phone>@teacher, or sets its password when it already exists.
# The backend runs it through -Dstubs.xmpp.register="sh stubs/xmpp/register.sh %u %p".
ejabberdctl register "$1" teacher "$2" >/dev/null 2>&1 || ejabberdctl change_password "$1" teacher "$2"
