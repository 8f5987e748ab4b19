UPDATE groups SET parent = ? WHERE groupid = ?
