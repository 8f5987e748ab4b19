COPY summarytotals (recordid, recordtype, datetime, visits, deniedvisits, hits, deniedhits, bytes, cachedbytes, logid) FROM '{0}' WITH DELIMITER '{1}'
