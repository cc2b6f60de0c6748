# Signature database of the stand-in scan engine (stubs/com/bratavio/scanapi).
# Copied from assets into the engine folder by the app's own engine copy (EngineDownloader).
# KIND|VALUE|VIRUS_TYPE|DETECTION_FLAGS|NAME
#   KIND: md5 = MD5 of the whole file, dex = MD5 of an APK's classes.dex,
#         pkg = package name in an APK's manifest, str = text held by the file (or an APK entry)
#   VIRUS_TYPE: 1 malware, 3 adware, 4 potentially unwanted, 5/6 suspicious
#   DETECTION_FLAGS: bit 8 asks for a sample upload
version=1.0
date=2026-12-01 00:00:00
scan_system_apps=0
md5|44d88612fea8a8f36de82e1278abb02f|1|0|EICAR-Test-File
str|X5O!P%@AP[4\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*|1|0|EICAR-Test-File
pkg|com.example.test.malware|1|8|Android.Test.Malware
pkg|com.example.test.adware|3|0|Android.Test.Adware
pkg|com.example.test.pua|4|0|Android.Test.PUA
pkg|com.example.test.suspicious|5|8|Android.Test.Suspicious
