#!/bin/sh
# Rebuilds src/main/assets/databases/salat.db. quran-json 3.1.2 (CC-BY-4.0) is installed into a
# scratch folder outside the repository.
set -e
here=$(cd "$(dirname "$0")" && pwd)
npm_dir=${TMPDIR:-/tmp}/salat-db-quran-json
npm install --prefix "$npm_dir" --no-save --no-audit --no-fund quran-json@3.1.2
mkdir -p "$here/../../src/main/assets/databases"
python3 "$here/build_salat_db.py" "$npm_dir/node_modules/quran-json/dist/quran_bn.json" \
    "$here/../../src/main/assets/databases/salat.db"
