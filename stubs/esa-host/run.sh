#!/usr/bin/env bash
# Starts the bundle in Equinox with the Eclipse runtime and the host stand-in, which runs the
# bundle's triggers and tasks on the input file given as argument (default: host.properties here).
# Builds what is not built yet; runs until stopped.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
top=$(cd "$here/../.." && pwd)
input=$(realpath "${1:-$here/host.properties}")
repo=$(mvn -B -q help:evaluate -Dexpression=settings.localRepository -DforceStdout -f "$here")
[ -f "$repo/com/ibm/esa/transmit/ecc-stub/1.0.0/ecc-stub-1.0.0.jar" ] || mvn -B -q -f "$top/stubs/ecc" install
[ -f "$repo/com/ibm/esa/transmit/com.ibm.esa.transmit.ecc/1.0.0/com.ibm.esa.transmit.ecc-1.0.0.jar" ] || mvn -B -q -f "$top" install -DskipTests
bundles="$here/target/bundles"
[ -f "$here/target/esa-host-stub-1.0.0.jar" ] && [ -d "$bundles" ] || {
	mvn -B -q -f "$here" package dependency:copy-dependencies -DincludeScope=provided \
		-DexcludeArtifactIds=osgi.annotation,org.osgi.namespace.implementation -DoutputDirectory="$bundles"
	cp "$here/target/esa-host-stub-1.0.0.jar" "$bundles/"
}
run="$here/target/run"
rm -rf "$run" && mkdir -p "$run/configuration" "$run/data"
list=""
for jar in "$bundles"/*.jar; do
	case "$(basename "$jar")" in
	org.eclipse.osgi-*) ;;
	esa-host-stub-*) ;;
	*) list="$list,reference:file:$jar@start" ;;
	esac
done
cat > "$run/configuration/config.ini" <<CONFIG
osgi.bundles=${list#,},reference:file:$bundles/esa-host-stub-1.0.0.jar@5:start
eclipse.ignoreApp=true
osgi.noShutdown=true
CONFIG
exec java -Desa.host.input="$input" -jar "$bundles"/org.eclipse.osgi-*.jar \
	-configuration "$run/configuration" -data "$run/data" -consoleLog
