SELECT logid, pathandname, configuration FROM logs WHERE hashcode IN {0}
