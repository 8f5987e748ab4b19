INSERT INTO summarytotals (recordid, recordtype, datetime, visits, deniedvisits, hits, deniedhits, bytes, cachedbytes, logid) VALUES (?, ?, CAST(? AS DATETIME), ?, ?, ?, ?, ?, ?, ?)
