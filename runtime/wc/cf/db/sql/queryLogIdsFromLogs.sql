SELECT logid FROM logs
