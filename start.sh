#!/usr/bin/env bash
# Starts the real Eclipse IDE workbench with this plug-in and stubs/ installed, from the bundles that the
# README's build command resolved. Usage: ./start.sh WORKSPACE [-Dname=value ...] [-debug OPTIONSFILE ...]
set -e
top=$(cd "$(dirname "$0")" && pwd)
ini=$top/com.ibm.ftt.initialization.tests/target/work/configuration/config.ini
[ -f "$ini" ] || { echo "Build first: xvfb-run -a mvn -B verify" >&2; exit 1; }
workspace=$1
shift
vm=()
eclipse=()
for arg; do
	if [[ $arg == -D* ]]; then vm+=("$arg"); else eclipse+=("$arg"); fi
done
# the tests' bundle set, less the test fragment and the test harness
conf=$(mktemp -d)
grep -v -e '^osgi.dev=' -e '^osgi.install.area=' "$ini" | sed 's/reference\\:file\\:[^,]*\(tycho\|\.tests\)[^,]*,\?//g' > "$conf/config.ini"
osgi=$(sed -n 's/^osgi.framework=file\\:\(.*\)/\1/p' "$ini")
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" "${vm[@]}" -jar "$osgi" -configuration "$conf" -data "$workspace" \
	-application org.eclipse.ui.ide.workbench -consoleLog "${eclipse[@]}"
