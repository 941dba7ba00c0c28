#!/usr/bin/env bash
# Starts the report server stand-in, runs the example host (Robolectric) against it, stops the server.
# Usage: bash run-example.sh FRAMES_DIR SAMPLES_CSV [name=value ...]
#   names: platform, device, policy (IMMEDIATE|WIFI_ONLY|WIFI_JUST_FOR_VIDEO), network (wifi|mobile|none),
#          follow (OFF|DEVICE_ONLY|DEVICE_AND_UPLOAD), speeding (OFF|DEVICE_ONLY|DEVICE_AND_UPLOAD),
#          orientation (0-3), video_seconds, port
set -euo pipefail
cd "$(dirname "$0")"
frames=$(realpath "${1:-example/frames}"); samples=$(realpath "${2:-example/samples.csv}"); shift $(( $# < 2 ? $# : 2 ))
port=8765; props=()
for kv in "$@"; do props+=("-D$kv"); [[ $kv == port=* ]] && port=${kv#port=}; done
out=${SERVER_DIR:-target/report-server}; mkdir -p "$out"
java stubs/ReportServer.java "$port" "$out" & server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 2
mvn -B -q -ntp test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
    -Dframes="$frames" -Dsamples="$samples" -Dport="$port" "${props[@]}"
echo "report server files in $out:"; ls "$out"
