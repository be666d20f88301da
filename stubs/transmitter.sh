#!/bin/sh
# Stand-in for the radio transmitter program that the settings' Executable names: it switches
# nothing, it appends its arguments as one line to a log ($TRANSMITTER_LOG, else transmitter.log
# in the working directory) and exits 0.
echo "$*" >> "${TRANSMITTER_LOG:-transmitter.log}"
exit 0
