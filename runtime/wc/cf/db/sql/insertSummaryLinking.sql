INSERT INTO summarylinking (recordid, recordtype, subrecordid, subrecordtype, hashcode) VALUES (?, ?, ?, ?, ?)
