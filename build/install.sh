#!/usr/bin/env bash
# Installs the Debian packages the build and tests need: aapt and the framework resources for R,
# unzip for the AARs, gcc for the JNI stand-ins, tesseract for the OCR stand-in.
set -euo pipefail
pkgs=(aapt android-framework-res unzip gcc tesseract-ocr tesseract-ocr-eng tesseract-ocr-chi-sim)
missing=()
for p in "${pkgs[@]}"; do dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p"); done
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
fi
