-- Tables of the repository: the registered services, their stored tests (sample requests) and
-- the submitted results of those tests.
CREATE TABLE IF NOT EXISTS erepos_service (
  service_id INT AUTO_INCREMENT PRIMARY KEY,
  service_url VARCHAR(2048) NOT NULL
);

CREATE TABLE IF NOT EXISTS erepos_test (
  test_id INT AUTO_INCREMENT PRIMARY KEY,
  service_id INT NOT NULL,
  type VARCHAR(32),
  locality VARCHAR(32),
  -- the serialized input map of the operation
  sample_request BLOB,
  test_package VARCHAR(64),
  operation VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS erepos_testresults (
  test_id INT PRIMARY KEY,
  testtime TIMESTAMP,
  result VARCHAR(64),
  comments TEXT
);
