#!/usr/bin/env bash
# Stand-in for a serial scale (table bilance, read by program.globs.bilance.Gest_Bil through
# jSerialComm): a pseudo-terminal pair from socat whose program end is linked as /dev/NAME, which
# jSerialComm lists as the port NAME (bilance_portname). While the program holds the port open,
# the scale end sends FRAME (printf %b escapes) every 0.3 s; for model 1,
# '120000.000012.340000.000000001\r' is a stable net weight of 12.34.
# Usage: stubs/scale.sh NAME FRAME (needs write access to /dev); kill it to stop the scale.
if [ "$1" = --send ]; then while printf '%b' "$SCALE_FRAME"; do sleep 0.3; done; exit; fi
export SCALE_FRAME=$2
trap 'kill $(jobs -p) 2>/dev/null; wait; rm -f "/dev/$1"; exit' TERM INT
while true; do
  socat pty,link=/dev/$1,raw,echo=0,wait-slave SYSTEM:"$0 --send" &
  wait $!
done
