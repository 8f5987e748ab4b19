CREATE INDEX summarylinking_hashcode ON summarylinking (hashcode)
