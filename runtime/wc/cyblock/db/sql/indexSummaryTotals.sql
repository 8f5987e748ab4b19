CREATE INDEX IF NOT EXISTS summarytotals_logid ON summarytotals (logid)
