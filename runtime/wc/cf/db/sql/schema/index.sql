CREATE INDEX IF NOT EXISTS logs_hashcode ON logs (hashcode);
CREATE INDEX IF NOT EXISTS users_hashcode ON users (hashcode);
CREATE INDEX IF NOT EXISTS domains_hashcode ON domains (hashcode);
CREATE INDEX IF NOT EXISTS summarytotals_logid ON summarytotals (logid);
