SELECT domainid FROM domains WHERE hashcode = ? AND domain = ?
